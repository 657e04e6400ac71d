package watch.kino.player;

public abstract class PlayerConstants {

  /**
   * Created once when the class loads and shared by every user of this field.
   */
  public static final com.google.gson.internal.a sharedValue =
      new com.google.gson.internal.a(17);
}
