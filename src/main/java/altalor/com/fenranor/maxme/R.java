package altalor.com.fenranor.maxme;

public final class R {
    private R() {}
}
