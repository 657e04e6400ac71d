package E;

/** Stand-in for the input-stream source Glide's InputStreamRewinder reads, under its shrunk name. */
public class m_2 {
}
