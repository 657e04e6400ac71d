package X;

/** Stand-in for media3's SilenceSkippingAudioProcessor: i, j = its pending input/output formats. */
public class v_2 implements f_2 {
    public Object i;
    public Object j;
}
