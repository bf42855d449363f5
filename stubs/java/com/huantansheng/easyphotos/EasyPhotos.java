// Stand-in for EasyPhotos: the album picker (EasyPhotosActivity over the Pictures folder) and a camera that is not there.
package com.huantansheng.easyphotos;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    public static final String RESULT_PATHS = "keyOfEasyPhotosResultPaths";
    public static final String RESULT_SELECTED_ORIGINAL = "keyOfEasyPhotosResultSelectedOriginal";

    /** The engine of the album that was started last. */
    public static ImageEngine imageEngine;

    private final Fragment fragment;
    private final boolean camera;
    private int count = 1;

    private EasyPhotos(Fragment fragment, boolean camera) {
        this.fragment = fragment;
        this.camera = camera;
    }

    /** showCamera is ignored: this device has no camera. */
    public static EasyPhotos createAlbum(Fragment fragment, boolean showCamera, ImageEngine engine) {
        imageEngine = engine;
        return new EasyPhotos(fragment, false);
    }

    public static EasyPhotos createCamera(Fragment fragment) {
        return new EasyPhotos(fragment, true);
    }

    /** Names the FileProvider for camera files; there is no camera here, so nothing uses it. */
    public EasyPhotos setFileProviderAuthority(String authority) {
        return this;
    }

    public EasyPhotos setCount(int count) {
        this.count = count;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), EasyPhotosActivity.class)
                .putExtra(EasyPhotosActivity.EXTRA_COUNT, count)
                .putExtra(EasyPhotosActivity.EXTRA_CAMERA, camera);
        fragment.startActivityForResult(intent, requestCode);
    }
}
