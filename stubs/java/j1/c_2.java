package j1;

/** Stand-in for gms-tasks' OnCompleteListener under its shrunk name j1.c_2. */
public interface c_2 {
    void r(g_2 task);
}
