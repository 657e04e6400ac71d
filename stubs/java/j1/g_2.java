package j1;

/** Stand-in for gms-tasks' Task under its shrunk name j1.g_2. */
public class g_2 {
}
