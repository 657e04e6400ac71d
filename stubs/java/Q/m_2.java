package Q;

/** Stand-in for datatransport's WorkInitializer under its shrunk name Q.m_2. */
public class m_2 {
}
