/*
 * Static holder shared across screens: parent rotation angles and selected skin.
 */
package com.example.mpeskins;

import com.example.mpeskins.entity.SkinEntity;

public class PublicTool {

    public static float angleParentX, angleParentY;
    public static SkinEntity skin;
}
