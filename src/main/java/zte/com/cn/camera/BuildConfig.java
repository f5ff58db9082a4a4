package zte.com.cn.camera;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
