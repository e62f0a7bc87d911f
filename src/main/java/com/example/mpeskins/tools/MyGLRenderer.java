/*
 * Renders a textured, two-layer character model with OpenGL ES 1.x from a skin image held by a
 * SkinEntity. The constructor builds twelve Cube instances, six base parts and six overlay parts,
 * plus transparent faces. setDrawables cuts the skin image into 72 face bitmaps, gives six to each
 * cube and bumps a counter. The next onDrawFrame on the GL thread then clears and reloads every
 * cube's textures before drawing. The view rotation depends on a mode value set by setAngles or
 * changeId: modes 2 and 4 use this renderer's angleX and angleY, any other mode uses the static
 * angles on PublicTool, and mode 4 (and mode 3 when its flags are set) advances an angle after
 * each frame.
 */
package com.example.mpeskins.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.example.mpeskins.PublicTool;
import com.example.mpeskins.R;
import com.example.mpeskins.entity.Cube;
import com.example.mpeskins.entity.SkinEntity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Only setDrawables and onDrawFrame synchronize on this instance, so a skin swap never interleaves
 * with a texture reload or a draw; the other setters write plain fields that the next frame reads.
 */
public class MyGLRenderer implements GLSurfaceView.Renderer {
    private Context context;

    /**
     * Holds the topBottom value from setAngles; in mode 1 it is copied to PublicTool.angleParentY,
     * which onDrawFrame applies as a rotation about the X axis.
     */
    private float moveTopBottom = 0.0f;
    /**
     * Holds the sideCenter value from setAngles; in mode 1 it becomes PublicTool.angleParentX,
     * which onDrawFrame applies as a rotation about the Y axis.
     */
    private float moveLeftRight = 0.0f;
    /**
     * Base unit for the cube offsets through moveSide; e.g. the head passes 10 * 0.0125 = 0.125
     * and the legs pass -12 * 0.0125 = -0.15.
     */
    public static float pixelSize = 0.0125f;
    /**
     * Mode read by onDrawFrame and setBackpack: 1 routes setAngles and setBackpack into
     * PublicTool, 2 and 4 rotate by angleX and angleY, 3 sways PublicTool.angleParentX, and 4 also
     * spins angleY each frame.
     */
    private int ID_static_move_180_360;
    /**
     * Base cubes pass 0.0f and the overlay cubes (O suffix) pass 0.3f as the twelfth constructor
     * argument; onDrawFrame draws the overlays after all base cubes.
     */
    private Cube _head, _body, _armL, _armR, _legL, _legR, _headO, _bodyO, _armLO, _armRO, _legLO, _legRO;

    private float angleCube2 = 0.0f;
    /**
     * Count of setDrawables calls not yet uploaded; onDrawFrame reloads textures when it is at
     * least 1 and then resets it to 0, so several skin updates between two frames cost a single
     * reload.
     */
    private int twoRefresh = 0;
    private float moveSide = pixelSize;
    /**
     * Degrees added to angleY per frame in mode 4; at the default 0.4 a full turn takes 360 / 0.4
     * = 900 frames.
     */
    private float angleDirectionSpeed;
    private boolean running;
    /**
     * Set by setAngles and never cleared here; mode 3 sways only while both this and isFirst are
     * true.
     */
    private boolean startSameTime = false;

    /**
     * Cursor into _bitmaps used by setDrawables; it steps by 6 per cube from 0 to 66, so the
     * twelve cubes take exactly the 72 entries.
     */
    private int pos = 0;

    /**
     * Rotation in degrees about the X axis used in modes 2 and 4; it is public, so callers can
     * also write it directly.
     */
    public float angleX = 0.0f;
    /**
     * Rotation about the Y axis in modes 2 and 4; mode 4 keeps increasing it.
     */
    public float angleY = 0.0f;

    /**
     * Degree offset added to the mode 3 sway; setBackpack stores it here only when the mode is not
     * 1.
     */
    private int backpack;
    /**
     * Frame counter for the mode 3 sine sway; it grows by one per swaying frame and is never reset
     * here.
     */
    private int _counter = 0;
    private int _counter2 = 0;

    /**
     * Six faces per cube, grouped in the cube order of setDrawables: head, body, arm L, arm R, leg
     * L, leg R, then the same six overlay parts.
     */
    private Bitmap _bitmaps[] = new Bitmap[72];
    /**
     * Transparent faces scaled to the part face sizes: 8x12 and 4x12 for sides, 8x4 and 4x4 for
     * tops and bottoms.
     */
    private Bitmap trFront, trSide, trFrontTop, trTop;

    /**
     * Transparent overlay faces for the body, in the six-face order, which setDrawables uses
     * instead of cut regions when isBody32 is true.
     */
    private Bitmap bBodyOtr[] = new Bitmap[6];
    /**
     * The same for arm and leg overlays: all four sides 4x12, top and bottom 4x4.
     */
    private Bitmap bArmLegTr[] = new Bitmap[6];

    /**
     * Copied from setAngles; together with startSameTime it gates the mode 3 sway.
     */
    private boolean isFirst;
    private boolean isRun = false;

    /**
     * Builds all twelve cubes up front, so the null checks in onDrawFrame pass as soon as an
     * instance exists. It also prepares the transparent faces. No texture is loaded here: that
     * needs the GL thread and a skin from setDrawables.
     */
    public MyGLRenderer(Context context) {
        this.angleDirectionSpeed = 0.4f;
        this.context = context;
        _head = new Cube(4, 4, 4, 14, -6, 8, 8, 8, 8, 8, 8, 0.0f, moveSide * 10, 0.00f);
        _body = new Cube(2, 3.999f, 3.999f, 6, 6, 8, 12, 4, 12, 8, 4, 0.0f, 0.00f, 0.00f);

        // The two arms swap their second and third arguments, and their last arguments are -6 and
        // +6 times 0.0125, i.e. -0.075 and 0.075.
        _armL = new Cube(2, 8, -4, 6, 6, 4, 12, 4, 12, 4, 4, 0.0f, 0.00f, -moveSide * 6);
        _armR = new Cube(2, -4, 8, 6, 6, 4, 12, 4, 12, 4, 4, 0.0f, 0.00f, moveSide * 6);

        // Legs use -12 * 0.0125 = -0.15 for the second-to-last argument and -2 or +2 * 0.0125 =
        // ∓0.025 for the last.
        _legL = new Cube(2, 4, 0, -6, 18, 4, 12, 4, 12, 4, 4, 0.0f, -moveSide * 12f, -moveSide * 2f);
        _legR = new Cube(2, 0, 4, -6, 18, 4, 12, 4, 12, 4, 4, 0.0f, -moveSide * 12f, moveSide * 2f);

        // The overlay head matches the base head in every argument except the 0.3f.
        _headO = new Cube(4, 4, 4, 14, -6, 8, 8, 8, 8, 8, 8, 0.3f, moveSide * 10, 0.00f);
        // Besides 0.3f, the overlay body passes 7 and 3 where the base body passes 8 and 4.
        _bodyO = new Cube(2, 3.999f, 3.999f, 6, 6, 8, 12, 4, 12, 7,  3, 0.3f, 0.00f, 0.00f);

        // Overlay arms pass 1.9f as the first argument where the base arms pass 2.
        _armLO = new Cube(1.9f, 8, -4, 6, 6, 4, 12, 4, 12, 4, 4, 0.3f, 0.00f, -moveSide * 6);
        _armRO = new Cube(1.9f, -4, 8, 6, 6, 4, 12, 4, 12, 4, 4, 0.3f, 0.00f, moveSide * 6);

        // Both overlay legs pass -4 where the base legs pass -6; the left overlay leg also uses
        // 1.91f and 18.001f where the right uses 1.9f and 18.
        _legLO = new Cube(1.91f, 4, 0, -4, 18.001f, 4, 12, 4, 12, 4, 4, 0.3f, -moveSide * 12f, -moveSide * 2f);
        _legRO = new Cube(1.9f, 0, 4, -4, 18, 4, 12, 4, 12, 4, 4, 0.3f, -moveSide * 12f, moveSide * 2f);

        /** Images for transparent armour */
        trFront = resize(drawableToBitmap(this.context.getResources().getDrawable(R.drawable.transparent_pixel)), 8, 12);
        // Each line decodes the same drawable again and scales it without filtering, so each
        // result pixel takes the value of its nearest source pixel.
        trSide = resize(drawableToBitmap(this.context.getResources().getDrawable(R.drawable.transparent_pixel)), 4, 12);
        trFrontTop = resize(drawableToBitmap(this.context.getResources().getDrawable(R.drawable.transparent_pixel)), 8, 4);
        trTop = resize(drawableToBitmap(this.context.getResources().getDrawable(R.drawable.transparent_pixel)), 4, 4);

        // Index order follows the face order of setDrawables: sides 0 to 3 alternate 8-wide and
        // 4-wide faces, then come top and bottom.
        bBodyOtr[0] = trFront;
        bBodyOtr[1] = trSide;
        bBodyOtr[2] = trFront;
        bBodyOtr[3] = trSide;
        bBodyOtr[4] = trFrontTop;
        bBodyOtr[5] = trFrontTop;
        bArmLegTr[0] = trSide;
        bArmLegTr[1] = trSide;
        bArmLegTr[2] = trSide;
        bArmLegTr[3] = trSide;
        bArmLegTr[4] = trTop;
        bArmLegTr[5] = trTop;
    }

    /**
     * Sets the mode and base angles in one call and arms the mode 3 sway through startSameTime. In
     * mode 1 the angles go straight into the shared PublicTool fields: the side value then rotates
     * about the Y axis and the top/bottom value about the X axis. In other modes they are only
     * stored.
     */
    public void setAngles(int ID_static_move_180_360, int topBottom, int sideCenter, boolean isFirst) {
        this.ID_static_move_180_360 = ID_static_move_180_360;
        moveTopBottom = topBottom;
        moveLeftRight = sideCenter;
        this.isFirst = isFirst;
        this.startSameTime = true;

        if (ID_static_move_180_360 == 1) {
            PublicTool.angleParentX = moveLeftRight;
            PublicTool.angleParentY = moveTopBottom;
        }
    }

    /**
     * Sets the X-axis rotation used by modes 2 and 4; the int is widened to float.
     */
    public void setMoveTopBottom(int topBottom) {
        angleX = topBottom;
    }

    /**
     * Sets the Y-axis rotation used by modes 2 and 4; in mode 4 the spin continues from this
     * value.
     */
    public void setMoveLeftRight(int leftRight) {
        angleY = leftRight;
    }

    /**
     * Switches the mode without touching any angle or startSameTime, unlike setAngles.
     */
    public void changeId(int ID_static_move_180_360) {
        this.ID_static_move_180_360 = ID_static_move_180_360;
    }

    /**
     * In mode 1 the value is added to PublicTool.angleParentX rather than stored, with 0 mapped to
     * -180. From an angleParentX of 30, setBackpack(0) gives -150 and setBackpack(90) gives 120,
     * and repeated calls keep adding. In any other mode it becomes the offset that the mode 3 sway
     * adds.
     */
    public void setBackpack(int backpack) {
        if (ID_static_move_180_360 == 1) {
            if (backpack == 0) backpack = -180;
            PublicTool.angleParentX = PublicTool.angleParentX + backpack;
        } else this.backpack = backpack;
    }

    /**
     * Sets the degrees per frame of the mode 4 spin; since it is added each frame, a negative
     * value turns the other way and zero stops it.
     */
    public void setAngleSide(float speed) {
        this.angleDirectionSpeed = speed;
    }

    /**
     * Same effect as setMoveTopBottom, but takes a float.
     */
    public void setAngleX(float angle) {
        this.angleX = angle;
    }

    /**
     * Passes the flag to every arm and leg cube, base and overlay alike. Each overlay gets the
     * same boolean as the cube under it. The two arms get opposite booleans, the two legs get
     * opposite booleans, and each arm gets the opposite of the leg on its side.
     */
    public void setRun(boolean status) {
        isRun = status;
        _armL.setRun(isRun, false);
        _armR.setRun(isRun, true);

        _armLO.setRun(isRun, false);
        _armRO.setRun(isRun, true);

        _legL.setRun(isRun, true);
        _legR.setRun(isRun, false);

        _legLO.setRun(isRun, true);
        _legRO.setRun(isRun, false);
    }

    public boolean isRun() {
        return isRun;
    }

    /**
     * Cuts a new face set from mainImage.getOne_image() and gives it to the cubes: setImages when
     * isFirst is true, changeImages otherwise. No GL call is made here; incrementing twoRefresh
     * makes the next onDrawFrame upload the textures on the GL thread. Being synchronized, this
     * cannot run while onDrawFrame reloads or draws.
     */
    public synchronized void setDrawables(SkinEntity mainImage, boolean isFirst) {
        /*
            Head    person   back, left, front, right, top, bottom
            Body
            Arm L
            Arm R
            Leg L
            Leg R
         */

        _bitmaps[0] = partBody(mainImage.getOne_image(), 8, 8, 8, 8);
        // Every rectangle must lie inside the image, or Bitmap.createBitmap throws
        // IllegalArgumentException. Regions reach column 64 and, unless isBody32 is set, row 64;
        // with isBody32 only rows 0 to 31 are read, so a 64x32 image is enough.
        _bitmaps[1] = partBody(mainImage.getOne_image(), 0, 8, 8, 8);
        _bitmaps[2] = partBody(mainImage.getOne_image(), 24, 8, 8, 8);
        _bitmaps[3] = partBody(mainImage.getOne_image(), 16, 8, 8, 8);
        _bitmaps[4] = partBody(mainImage.getOne_image(), 8, 0, 8, 8);
        // The sixth face comes from the rectangle right of the top face and is mirrored
        // vertically; every group follows this pattern.
        _bitmaps[5] = partBodyFlipped(mainImage.getOne_image(), 16, 0, 8, 8);

        // Body sides alternate 8x12 and 4x12 faces, and the top and bottom are 8x4.
        _bitmaps[6] = partBody(mainImage.getOne_image(), 20, 20, 8, 12);
        _bitmaps[7] = partBody(mainImage.getOne_image(), 16, 20, 4, 12);
        _bitmaps[8] = partBody(mainImage.getOne_image(), 32, 20, 8, 12);
        _bitmaps[9] = partBody(mainImage.getOne_image(), 28, 20, 4, 12);
        _bitmaps[10] = partBody(mainImage.getOne_image(), 20, 16, 8, 4);
        _bitmaps[11] = partBodyFlipped(mainImage.getOne_image(), 28, 16, 8, 4);

        // With isSmallArms the arm's 8-pixel-wide faces become 3 pixels in the image and are
        // stretched to 4 by resizeArms, or by resizeArmsTop for 3x4 tops. The following offsets
        // then shift by 3 instead of 4, e.g. column 51 instead of 52.
        _bitmaps[12] = (mainImage.isSmallArms()) ? resizeArms(partBody(mainImage.getOne_image(), 44, 20, 3, 12)) : partBody(mainImage.getOne_image(), 44, 20, 4, 12);
        _bitmaps[13] = (mainImage.isSmallArms()) ? partBody(mainImage.getOne_image(), 40, 20, 4, 12) : partBody(mainImage.getOne_image(), 40, 20, 4, 12);
        _bitmaps[14] = (mainImage.isSmallArms()) ? resizeArms(partBody(mainImage.getOne_image(), 51, 20, 3, 12)) : partBody(mainImage.getOne_image(), 52, 20, 4, 12);
        _bitmaps[15] = (mainImage.isSmallArms()) ? partBody(mainImage.getOne_image(), 47, 20, 4, 12) : partBody(mainImage.getOne_image(), 48, 20, 4, 12);
        _bitmaps[16] = (mainImage.isSmallArms()) ? resizeArmsTop(partBody(mainImage.getOne_image(), 44, 16, 3, 4)) : partBody(mainImage.getOne_image(), 44, 16, 4, 4);
        _bitmaps[17] = (mainImage.isSmallArms()) ? resizeArmsTop(partBodyFlipped(mainImage.getOne_image(), 47, 16, 3, 4)) : partBodyFlipped(mainImage.getOne_image(), 48, 16, 4, 4);
        // When isBody32 is true, entries 18 to 23 reuse the Bitmap objects of entries 12 to 17
        // instead of reading rows 48 to 63.
        _bitmaps[18] = (mainImage.isBody32()) ? _bitmaps[12] : (mainImage.isSmallArms()) ? resizeArms(partBody(mainImage.getOne_image(), 36, 52, 3, 12)) : partBody(mainImage.getOne_image(), 36, 52, 4, 12);
        _bitmaps[19] = (mainImage.isBody32()) ? _bitmaps[13] : (mainImage.isSmallArms()) ? partBody(mainImage.getOne_image(), 32, 52, 4, 12) : partBody(mainImage.getOne_image(), 32, 52, 4, 12);
        _bitmaps[20] = (mainImage.isBody32()) ? _bitmaps[14] : (mainImage.isSmallArms()) ? partBody(mainImage.getOne_image(), 43, 52, 3, 12) : partBody(mainImage.getOne_image(), 44, 52, 4, 12);
        _bitmaps[21] = (mainImage.isBody32()) ? _bitmaps[15] : (mainImage.isSmallArms()) ? resizeArms(partBody(mainImage.getOne_image(), 39, 52, 4, 12)) : partBody(mainImage.getOne_image(), 40, 52, 4, 12);
        _bitmaps[22] = (mainImage.isBody32()) ? _bitmaps[16] : (mainImage.isSmallArms()) ? resizeArmsTop(partBody(mainImage.getOne_image(), 36, 48, 3, 4)) : partBody(mainImage.getOne_image(), 36, 48, 4, 4);
        _bitmaps[23] = (mainImage.isBody32()) ? _bitmaps[17] : (mainImage.isSmallArms()) ? resizeArmsTop(partBodyFlipped(mainImage.getOne_image(), 39, 48, 3, 4)) : partBodyFlipped(mainImage.getOne_image(), 40, 48, 4, 4);
        // Leg faces: four 4x12 sides and 4x4 top and bottom, taken from rows 16 to 31.
        _bitmaps[24] = partBody(mainImage.getOne_image(), 4, 20, 4, 12);
        _bitmaps[25] = partBody(mainImage.getOne_image(), 0, 20, 4, 12);
        _bitmaps[26] = partBody(mainImage.getOne_image(), 12, 20, 4, 12);
        _bitmaps[27] = partBody(mainImage.getOne_image(), 8, 20, 4, 12);
        _bitmaps[28] = partBody(mainImage.getOne_image(), 4, 16, 4, 4);
        _bitmaps[29] = partBodyFlipped(mainImage.getOne_image(), 8, 16, 4, 4);

        // Same reuse rule as the arms: with isBody32, entries 30 to 35 hold the same objects as
        // entries 24 to 29.
        _bitmaps[30] = (mainImage.isBody32()) ? _bitmaps[24] : partBody(mainImage.getOne_image(), 20, 52, 4, 12);
        _bitmaps[31] = (mainImage.isBody32()) ? _bitmaps[25] : partBody(mainImage.getOne_image(), 16, 52, 4, 12);
        _bitmaps[32] = (mainImage.isBody32()) ? _bitmaps[26] : partBody(mainImage.getOne_image(), 28, 52, 4, 12);
        _bitmaps[33] = (mainImage.isBody32()) ? _bitmaps[27] : partBody(mainImage.getOne_image(), 24, 52, 4, 12);
        _bitmaps[34] = (mainImage.isBody32()) ? _bitmaps[28] : partBody(mainImage.getOne_image(), 20, 48, 4, 4);
        _bitmaps[35] = (mainImage.isBody32()) ? _bitmaps[29] : partBodyFlipped(mainImage.getOne_image(), 24, 48, 4, 4);

        /** BACKPACK STARTS HERE */
        _bitmaps[36] = partBody(mainImage.getOne_image(), 40, 8, 8, 8); //naprecki od kamere, front head
        _bitmaps[37] = partBody(mainImage.getOne_image(), 32, 8, 8, 8); //random side head
        _bitmaps[38] = partBody(mainImage.getOne_image(), 56, 8, 8, 8); //random side head
        _bitmaps[39] = partBody(mainImage.getOne_image(), 48, 8, 8, 8); //BACK
        _bitmaps[40] = partBody(mainImage.getOne_image(), 40, 0, 8, 8); //TOP
        _bitmaps[41] = partBodyFlipped(mainImage.getOne_image(), 48, 0, 8, 8); //bottom of the head

        // Overlay body: with isBody32 every face comes from bBodyOtr; otherwise it reads the
        // second-layer regions in rows 32 to 47.
        _bitmaps[42] = (mainImage.isBody32()) ? bBodyOtr[0] : partBody(mainImage.getOne_image(), 20, 36, 8, 12);
        _bitmaps[43] = (mainImage.isBody32()) ? bBodyOtr[1] : partBody(mainImage.getOne_image(), 16, 36, 4, 12);
        _bitmaps[44] = (mainImage.isBody32()) ? bBodyOtr[2] : partBody(mainImage.getOne_image(), 32, 36, 8, 12);
        _bitmaps[45] = (mainImage.isBody32()) ? bBodyOtr[3] : partBody(mainImage.getOne_image(), 28, 36, 4, 12);
        _bitmaps[46] = (mainImage.isBody32()) ? bBodyOtr[4] : partBody(mainImage.getOne_image(), 20, 32, 8, 4);
        _bitmaps[47] = (mainImage.isBody32()) ? bBodyOtr[5] : partBodyFlipped(mainImage.getOne_image(), 28, 32, 8, 4);

        // The first overlay arm follows the base arm rules, shifted to rows 32 to 47; with
        // isBody32 it gets the shared bArmLegTr faces.
        _bitmaps[48] = (mainImage.isBody32()) ? bArmLegTr[0] : (mainImage.isSmallArms()) ? resizeArms(partBody(mainImage.getOne_image(), 44, 36, 3, 12)) : partBody(mainImage.getOne_image(), 44, 36, 4, 12);
        _bitmaps[49] = (mainImage.isBody32()) ? bArmLegTr[1] : (mainImage.isSmallArms()) ? partBody(mainImage.getOne_image(), 40, 36, 4, 12) : partBody(mainImage.getOne_image(), 40, 36, 4, 12);
        _bitmaps[50] = (mainImage.isBody32()) ? bArmLegTr[2] : (mainImage.isSmallArms()) ? resizeArms(partBody(mainImage.getOne_image(), 51, 36, 3, 12)) : partBody(mainImage.getOne_image(), 52, 36, 4, 12);
        _bitmaps[51] = (mainImage.isBody32()) ? bArmLegTr[3] : (mainImage.isSmallArms()) ? partBody(mainImage.getOne_image(), 47, 36, 4, 12) : partBody(mainImage.getOne_image(), 48, 36, 4, 12);
        _bitmaps[52] = (mainImage.isBody32()) ? bArmLegTr[4] : (mainImage.isSmallArms()) ? resizeArmsTop(partBody(mainImage.getOne_image(), 44, 32, 3, 4)) : partBody(mainImage.getOne_image(), 44, 32, 4, 4);
        _bitmaps[53] = (mainImage.isBody32()) ? bArmLegTr[5] : (mainImage.isSmallArms()) ? resizeArmsTop(partBodyFlipped(mainImage.getOne_image(), 47, 32, 3, 4)) : partBodyFlipped(mainImage.getOne_image(), 48, 32, 4, 4);

        // The second overlay arm reads rows 48 to 63 with the same small-arm column shifts.
        _bitmaps[54] = (mainImage.isBody32()) ? bArmLegTr[0] : (mainImage.isSmallArms()) ? resizeArms(partBody(mainImage.getOne_image(), 52, 52, 3, 12)) : partBody(mainImage.getOne_image(), 52, 52, 4, 12);
        _bitmaps[55] = (mainImage.isBody32()) ? bArmLegTr[1] : (mainImage.isSmallArms()) ? partBody(mainImage.getOne_image(), 48, 52, 4, 12) : partBody(mainImage.getOne_image(), 48, 52, 4, 12);
        _bitmaps[56] = (mainImage.isBody32()) ? bArmLegTr[2] : (mainImage.isSmallArms()) ? resizeArms(partBody(mainImage.getOne_image(), 59, 52, 3, 12)) : partBody(mainImage.getOne_image(), 60, 52, 4, 12);
        _bitmaps[57] = (mainImage.isBody32()) ? bArmLegTr[3] : (mainImage.isSmallArms()) ? partBody(mainImage.getOne_image(), 55, 52, 4, 12) : partBody(mainImage.getOne_image(), 56, 52, 4, 12);
        _bitmaps[58] = (mainImage.isBody32()) ? bArmLegTr[4] : (mainImage.isSmallArms()) ? resizeArmsTop(partBody(mainImage.getOne_image(), 52, 48, 3, 4)) : partBody(mainImage.getOne_image(), 52, 48, 4, 4);
        _bitmaps[59] = (mainImage.isBody32()) ? bArmLegTr[5] : (mainImage.isSmallArms()) ? resizeArmsTop(partBodyFlipped(mainImage.getOne_image(), 55, 48, 3, 4)) : partBodyFlipped(mainImage.getOne_image(), 56, 48, 4, 4);

        // Overlay legs read columns 0 to 15 in rows 32 to 47 and 48 to 63, or share bArmLegTr when
        // isBody32 is set.
        _bitmaps[60] = (mainImage.isBody32()) ? bArmLegTr[0] : partBody(mainImage.getOne_image(), 4, 36, 4, 12);
        _bitmaps[61] = (mainImage.isBody32()) ? bArmLegTr[1] : partBody(mainImage.getOne_image(), 0, 36, 4, 12);
        _bitmaps[62] = (mainImage.isBody32()) ? bArmLegTr[2] : partBody(mainImage.getOne_image(), 12, 36, 4, 12);
        _bitmaps[63] = (mainImage.isBody32()) ? bArmLegTr[3] : partBody(mainImage.getOne_image(), 8, 36, 4, 12);
        _bitmaps[64] = (mainImage.isBody32()) ? bArmLegTr[4] : partBody(mainImage.getOne_image(), 4, 32, 4, 4);
        _bitmaps[65] = (mainImage.isBody32()) ? bArmLegTr[5] : partBodyFlipped(mainImage.getOne_image(), 8, 32, 4, 4);

        _bitmaps[66] = (mainImage.isBody32()) ? bArmLegTr[0] : partBody(mainImage.getOne_image(), 4, 52, 4, 12);
        _bitmaps[67] = (mainImage.isBody32()) ? bArmLegTr[1] : partBody(mainImage.getOne_image(), 0, 52, 4, 12);
        _bitmaps[68] = (mainImage.isBody32()) ? bArmLegTr[2] : partBody(mainImage.getOne_image(), 12, 52, 4, 12);
        _bitmaps[69] = (mainImage.isBody32()) ? bArmLegTr[3] : partBody(mainImage.getOne_image(), 8, 52, 4, 12);
        _bitmaps[70] = (mainImage.isBody32()) ? bArmLegTr[4] : partBody(mainImage.getOne_image(), 4, 48, 4, 4);
        _bitmaps[71] = (mainImage.isBody32()) ? bArmLegTr[5] : partBodyFlipped(mainImage.getOne_image(), 8, 48, 4, 4);

        // Both branches walk pos in the same order, so the cube order here must match the group
        // order of _bitmaps above.
        if (isFirst) {
            pos = 0;
            _head.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _body.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _armL.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _armR.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _legL.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _legR.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;

            _headO.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _bodyO.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _armLO.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _armRO.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _legLO.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            // pos is 66 here, so the last overlay leg reads entries 66 to 71, the end of the
            // array.
            pos += 6;
            _legRO.setImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
        } else {
            pos = 0;
            _head.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _body.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _armL.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _armR.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _legL.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _legR.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;

            _headO.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _bodyO.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _armLO.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _armRO.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _legLO.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
            pos += 6;
            _legRO.changeImages(
                    _bitmaps[pos],
                    _bitmaps[pos + 1],
                    _bitmaps[pos + 2],
                    _bitmaps[pos + 3],
                    _bitmaps[pos + 4],
                    _bitmaps[pos + 5]
            );
        }
        // Marks a reload as pending; since onDrawFrame resets it to 0, only whether it is zero
        // matters.
        twoRefresh++;
    }

    /**
     * Copies the rectangle with no matrix and no filtering.
     */
    private Bitmap partBody(Bitmap source, int x, int y, int width, int height) {
        return Bitmap.createBitmap(source, x, y, width, height, null, false);
    }

    /**
     * Cuts the rectangle and mirrors it top to bottom. Scaling Y by -1 about the center moves row
     * 0 to the last row; e.g. in an 8x4 cut, row 0 becomes row 3. Unlike partBody, the second
     * createBitmap is filtered.
     */
    private Bitmap partBodyFlipped(Bitmap source, int x, int y, int width, int height) {
        Bitmap preMatrix = Bitmap.createBitmap(source, x, y, width, height, null, false);
        Matrix flip = new Matrix();
        flip.postScale(1f, -1f, preMatrix.getWidth() / 2f, preMatrix.getHeight() / 2f);
        return Bitmap.createBitmap(preMatrix, 0, 0, preMatrix.getWidth(), preMatrix.getHeight(), flip, true);
    }

    /**
     * Stretches a 3x12 arm face to 4x12 without filtering, so one source column appears twice.
     */
    private Bitmap resizeArms(Bitmap source) {
        return Bitmap.createScaledBitmap(source, 4, 12, false);
    }

    /**
     * Stretches a 3x4 arm top or bottom to 4x4 in the same way.
     */
    private Bitmap resizeArmsTop(Bitmap source) {
        return Bitmap.createScaledBitmap(source, 4, 4, false);
    }

    /**
     * Unfiltered scale used for the transparent faces in the constructor.
     */
    private Bitmap resize(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, false);
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is. Any other drawable is drawn into a new
     * ARGB_8888 bitmap of its intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Enable Z (depth) test
        gl.glEnable(GL10.GL_DEPTH_TEST);

        // Enable textures
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Enable face culling and blending
        gl.glEnable(GL10.GL_CULL_FACE);
        // Blending by source alpha lets transparent overlay texels show the base cubes drawn
        // earlier in the same frame.
        gl.glEnable(GL10.GL_BLEND);

        // Output colour = source * alpha + destination * (1 - alpha); an alpha of 0 keeps the
        // destination pixel unchanged.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Forcing the height to at least 1 avoids dividing by zero; e.g. 1080x1920 gives an aspect
        // of 0.5625.
        if (height == 0) {
            height = 1;
        }
        float aspect = (float) width / height;

        // Set the viewport (display area) to cover the entire window
        gl.glViewport(0, 0, width, height);

        // Setup perspective projection, with aspect ratio matches viewport
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A 50-degree vertical field of view with planes at 0.1 and 100; the model's translation
        // to depth 0.6 in onDrawFrame lies between them.
        GLU.gluPerspective(gl, 50.0f, aspect, 0.1f, 100.0f);

        // Enable the model view
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // Frames reset only the model-view matrix afterwards, so this projection stays until the
        // surface changes again.
        gl.glLoadIdentity();
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // Textures are uploaded here, not in setDrawables, because GL calls must run on the thread
        // that owns the context. Each cube first clears its old textures and then loads its new
        // bitmaps.
        if (twoRefresh >= 1) {
            if (_head != null) {
                _head.clearTextures(gl);
                _head.loadTextureFaster(gl);
            }
            if (_body != null) {
                _body.clearTextures(gl);
                _body.loadTextureFaster(gl);
            }
            if (_armL != null) {
                _armL.clearTextures(gl);
                _armL.loadTextureFaster(gl);
            }
            if (_armR != null) {
                _armR.clearTextures(gl);
                _armR.loadTextureFaster(gl);
            }
            if (_legL != null) {
                _legL.clearTextures(gl);
                _legL.loadTextureFaster(gl);
            }
            if (_legR != null) {
                _legR.clearTextures(gl);
                _legR.loadTextureFaster(gl);
            }

            if (_headO != null) {
                _headO.clearTextures(gl);
                _headO.loadTextureFaster(gl);
            }
            if (_bodyO != null) {
                _bodyO.clearTextures(gl);
                _bodyO.loadTextureFaster(gl);
            }
            if (_armLO != null) {
                _armLO.clearTextures(gl);
                _armLO.loadTextureFaster(gl);
            }
            if (_armRO != null) {
                _armRO.clearTextures(gl);
                _armRO.loadTextureFaster(gl);
            }
            if (_legLO != null) {
                _legLO.clearTextures(gl);
                _legLO.loadTextureFaster(gl);
            }
            if (_legRO != null) {
                _legRO.clearTextures(gl);
                _legRO.loadTextureFaster(gl);
            }

            // Resetting here makes the reload run once per batch of setDrawables calls.
            twoRefresh = 0;
        }

        // Clear color and depth buffers
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // Starting each frame from identity stops rotations piling up between frames; the mode 4
        // spin accumulates in angleY instead.
        gl.glLoadIdentity(); //Reset the model-view matrix

        gl.glTranslatef(0.0f, -0.0f, -0.6f); // Translate into the screen
        // Modes 2 and 4 rotate about X and then Y using this renderer's fields. Other modes rotate
        // about Y by angleParentX and then about X by angleParentY, read from the static
        // PublicTool fields that setAngles, setBackpack and the mode 3 sway write.
        if (ID_static_move_180_360 == 2) {
            gl.glRotatef(angleX, 1.0f, 0, 0); // Rotate
            gl.glRotatef(angleY, 0, 1.0f, 0); // Rotate
        } else if (ID_static_move_180_360 == 4) {
            gl.glRotatef(angleX, 1.0f, 0, 0);
            gl.glRotatef(angleY, 0, 1.0f, 0);
        } else {
            gl.glRotatef(PublicTool.angleParentX, 0.0f, 1.0f, 0);
            gl.glRotatef(PublicTool.angleParentY, 1.0f, 0, 0);
        }

        // Drawing
        if (_head != null) {
            // Cubes whose gotImages returns false, for instance before the first setDrawables
            // call, are skipped.
            if (_head.gotImages()) {
                _head.draw(gl); // Drawing the first cube
            }
        }
        if (_body != null) {
            if (_body.gotImages()) {
                _body.draw(gl);
            }
        }
        if (_armL != null) {
            if (_armL.gotImages()) {
                _armL.draw(gl);
            }
        }
        if (_armR != null) {
            if (_armR.gotImages()) {
                _armR.draw(gl);
            }
        }
        if (_legL != null) {
            if (_legL.gotImages()) {
                _legL.draw(gl);
            }
        }
        if (_legR != null) {
            if (_legR.gotImages()) {
                _legR.draw(gl);
            }
        }

        // Overlays are drawn after all base parts, so blending mixes them over pixels that are
        // already drawn.
        if (_headO != null) {
            if (_headO.gotImages()) {
                _headO.draw(gl);
            }
        }
        if (_bodyO != null) {
            if (_bodyO.gotImages()) {
                _bodyO.draw(gl);
            }
        }
        if (_armLO != null) {
            if (_armLO.gotImages()) {
                _armLO.draw(gl);
            }
        }
        if (_armRO != null) {
            if (_armRO.gotImages()) {
                _armRO.draw(gl);
            }
        }
        if (_legLO != null) {
            if (_legLO.gotImages()) {
                _legLO.draw(gl);
            }
        }
        if (_legRO != null) {
            if (_legRO.gotImages()) {
                _legRO.draw(gl);
            }
        }

        // Animation steps run after drawing, so their effect shows on the next frame.
        switch (ID_static_move_180_360) {
            case 4:
                // E.g. an angleY of 10 at speed 0.4 becomes 10.4; this code never wraps it at 360.
                this.angleY += this.angleDirectionSpeed;
                break;
            case 3:
                // The sway needs both flags from setAngles, and it pins angleParentY to 0 on each
                // swaying frame.
                if (isFirst && startSameTime) {
                    PublicTool.angleParentY = 0.0f;
                    // Angle = 45 * sin(0.015 * counter) + backpack. Counter 0 gives just backpack;
                    // counter 105 gives about 45 + backpack, since 0.015 * 105 = 1.575 is close to
                    // π/2. A full swing there and back takes about 2π / 0.015 ≈ 419 frames.
                    PublicTool.angleParentX = (float) (Math.sin(this._counter * 0.015f) * 45.0) + this.backpack;
                    _counter++;
                }
                break;
            default:
                break;
        }
    }
}
