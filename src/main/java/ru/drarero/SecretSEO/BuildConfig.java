package ru.drarero.SecretSEO;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
