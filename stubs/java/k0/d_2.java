package k0;

/** Stand-in for media3's MetadataDecoder under its shrunk name k0.d_2. */
public interface d_2 {
    c_2 e(f_2 input);
}
