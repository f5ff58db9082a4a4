package zte.com.cn.camera;

/**
 * Video effects a recording can carry. They run on the media framework's effect filters, so an
 * effect is available only on devices whose framework ships its filter class.
 */
public class EffectsRecorder {
    public static final int EFFECT_NONE = 0;
    public static final int EFFECT_GOOFY_FACE = 1;
    public static final int EFFECT_BACKDROPPER = 2;

    private static final String GOOFY_FACE_FILTER =
            "com.google.android.filterpacks.facedetect.GoofyRenderFilter";
    private static final String BACKDROPPER_FILTER =
            "android.filterpacks.videoproc.BackDropperFilter";

    public static boolean isEffectSupported(int effectId) {
        switch (effectId) {
            case EFFECT_GOOFY_FACE:
                return hasClass(GOOFY_FACE_FILTER);
            case EFFECT_BACKDROPPER:
                return hasClass(BACKDROPPER_FILTER);
            default:
                return false;
        }
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name, false, EffectsRecorder.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
