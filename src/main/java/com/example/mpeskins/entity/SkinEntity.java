package com.example.mpeskins.entity;

import android.graphics.Bitmap;

/**
 * One skin from assets/skins: its id (position in the asset listing), the asset file name, the
 * decoded image and the flags the renderer and the browse screen read.
 */
public class SkinEntity {

    private final int id;
    private final String skinName;
    private final Bitmap one_image;
    private final boolean smallArms;
    private final boolean body32;
    private final boolean favorite;

    public SkinEntity(int id, String skinName, Bitmap one_image, boolean smallArms, boolean body32, boolean favorite) {
        this.id = id;
        this.skinName = skinName;
        this.one_image = one_image;
        this.smallArms = smallArms;
        this.body32 = body32;
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public String getSkinName() {
        return skinName;
    }

    public Bitmap getOne_image() {
        return one_image;
    }

    public boolean isSmallArms() {
        return smallArms;
    }

    public boolean isBody32() {
        return body32;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
