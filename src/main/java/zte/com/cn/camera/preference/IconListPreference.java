package zte.com.cn.camera.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.Arrays;

import zte.com.cn.camera.R;

/**
 * A ListPreference with drawables per entry: icons (indicator bar), large icons (lists) and
 * images (setting rows). Each array is indexed like the entries and is null when the XML has none.
 */
public class IconListPreference extends ListPreference {
    private int[] mIconIds;
    private int[] mLargeIconIds;
    private int[] mImageIds;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconListPreference, 0, 0);
        Resources res = context.getResources();
        mIconIds = getIds(res, a.getResourceId(R.styleable.IconListPreference_icons, 0));
        mLargeIconIds = getIds(res, a.getResourceId(R.styleable.IconListPreference_largeIcons, 0));
        mImageIds = getIds(res, a.getResourceId(R.styleable.IconListPreference_images, 0));
        a.recycle();
    }

    // Reads the drawable ids of an array resource; null when there is no array.
    private static int[] getIds(Resources res, int arrayId) {
        if (arrayId == 0) {
            return null;
        }
        TypedArray array = res.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    public int[] getIconIds() {
        return mIconIds;
    }

    public int[] getLargeIconIds() {
        return mLargeIconIds;
    }

    public int[] getImageIds() {
        return mImageIds;
    }

    /**
     * The screens index the drawable arrays by entry, so they are narrowed with the entries.
     */
    @Override
    protected void keepIndices(int[] indices) {
        super.keepIndices(indices);
        mIconIds = keep(mIconIds, indices);
        mLargeIconIds = keep(mLargeIconIds, indices);
        mImageIds = keep(mImageIds, indices);
    }

    private static int[] keep(int[] ids, int[] indices) {
        if (ids == null) {
            return null;
        }
        int count = 0;
        int[] result = new int[indices.length];
        for (int index : indices) {
            if (index < ids.length) {
                result[count++] = ids[index];
            }
        }
        return count == result.length ? result : Arrays.copyOf(result, count);
    }
}
