package stubserver;

/** One endpoint of the stand-in server: whatever it returns is sent as JSON (see {@link Reply}). */
public interface Handler {
    Object handle(Call call) throws Exception;
}
