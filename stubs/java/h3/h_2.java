package h3;

/** Stand-in for kotlin-reflect's ClassifierDescriptor under its shrunk name h3.h_2. */
public class h_2 {
}
