package G1;

/** Stand-in for firebase-encoders-proto's ProtoEnum under its shrunk name G1.c_2. */
public interface c_2 {
    int getNumber();
}
