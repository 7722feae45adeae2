package cng.software.realmadridgallery;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
