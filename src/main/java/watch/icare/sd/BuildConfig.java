package watch.icare.sd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
