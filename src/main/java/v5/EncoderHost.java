package v5;

/**
 * Host of an x264 encoder (JniX264); it declares no callbacks.
 */
public interface EncoderHost {
}
