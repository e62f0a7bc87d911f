/*
 * Checks MyGLRenderer without a GPU: a dynamic proxy records every GL10 call as its method name
 * and arguments, and tests count and read those records. The renderer is driven directly through
 * setDrawables, setAngles and onDrawFrame. Face bitmaps, cubes and vertex buffers are read back
 * from private fields. The shared PublicTool angles are reset before each test, because renderer
 * frames write them and they outlive any one instance.
 */
package com.example.mpeskins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.mpeskins.entity.SkinEntity;
import com.example.mpeskins.tools.MyGLRenderer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** Drives MyGLRenderer's surface and frame calls with a GL10 stand-in that records each call. */
public class RendererTest extends AppTest {

    private final List<Object[]> calls = new ArrayList<>();
    private int textureNames;
    private GL10 gl;
    private MyGLRenderer renderer;

    @Before
    public void setUp() {
        // Every call is appended to calls; glGenTextures fills count names into the array from the
        // given offset with 1, 2, 3 and so on, so each texture name is distinct and non-zero for
        // the test's life.
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            calls.add(new Object[]{method.getName(), args});
            if (method.getName().equals("glGenTextures")) {
                int[] names = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) names[(int) args[2] + i] = ++textureNames;
            }
            // Methods returning int get 0; others get null.
            return method.getReturnType() == int.class ? 0 : null;
        });
        renderer = new MyGLRenderer(RuntimeEnvironment.getApplication());
        // Static angles carry over between tests, so they start from zero here.
        PublicTool.angleParentX = 0;
        PublicTool.angleParentY = 0;
    }

    static float[] vertices(Object cube) {
        // duplicate() gives a separate position, so rewinding and reading all capacity floats
        // leaves the renderer's buffer as it was.
        FloatBuffer buffer = ((FloatBuffer) field(cube, "vertexBuffer")).duplicate();
        float[] out = new float[buffer.capacity()];
        buffer.rewind();
        buffer.get(out);
        return out;
    }

    private int count(String name) {
        return (int) calls.stream().filter(c -> c[0].equals(name)).count();
    }

    /** Draws one frame and gives the angles of its two model rotations (before the faces' own). */
    private float[] frameRotation() {
        calls.clear();
        renderer.onDrawFrame(gl);
        List<Object[]> rotations = calls.stream().filter(c -> c[0].equals("glRotatef")).toList();
        // The first two glRotatef calls of the frame are the model's; index 0 of each call's
        // arguments is the angle.
        return new float[]{(float) ((Object[]) rotations.get(0)[1])[0], (float) ((Object[]) rotations.get(1)[1])[0]};
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) renderer.onDrawFrame(gl);
    }

    /** A skin whose every pixel has its own colour, so each cut face tells where it came from. */
    private static Bitmap coded(int height) {
        Bitmap bitmap = Bitmap.createBitmap(64, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            // x*4 and y*4 stay within 0 to 252 for 64 columns and up to 64 rows, so red gives the
            // column and green the row.
            for (int y = 0; y < height; y++) bitmap.setPixel(x, y, Color.rgb(x * 4, y * 4, 128));
        }
        return bitmap;
    }

    private Bitmap face(int index) {
        return ((Bitmap[]) field(renderer, "_bitmaps"))[index];
    }

    @Test
    public void shippedSkinsAreDetectedAndEachKindIsDrawnAsTwelveTexturedBoxes() {
        List<?> skins = (List<?>) field(startMain(), "allSkins");
        String kinds = "";
        for (Object skin : skins) {
            SkinEntity s = (SkinEntity) skin;
            kinds += s.isBody32() ? "3" : s.isSmallArms() ? "s" : "c";
        }
        // One letter per shipped skin in asset order: "3" for body32, else "s" for small arms,
        // else "c"; body32 wins when both flags are set.
        assertEquals("cs3cs3csc3", kinds);

        renderer.onSurfaceCreated(gl, null);
        // A height of zero is passed to the surface call, and the frames that follow must still
        // draw.
        renderer.onSurfaceChanged(gl, 100, 0);
        for (int i = 0; i < 3; i++) {
            renderer.setDrawables((SkinEntity) skins.get(i), i == 0);
            calls.clear();
            frames(2);
            // For each of the first three skins, one of each kind, two frames give 12 texture
            // generations and 72 draw calls per frame, and each of the 72 cut faces is ARGB_8888.
            assertEquals(12, count("glGenTextures"));
            assertEquals(2 * 72, count("glDrawArrays"));
            for (int f = 0; f < 72; f++) assertEquals(Bitmap.Config.ARGB_8888, face(f).getConfig());
        }
    }

    @Test
    public void facesAreCutFromTheirPlacesForEachSkinKind() {
        Bitmap wide = coded(64);
        renderer.setDrawables(new SkinEntity(0, "wide", wide, false, false, false), true);
        assertEquals(wide.getPixel(8, 8), face(0).getPixel(0, 0));
        // Face 5 is read bottom to top: its row 0 comes from source row 7 and its row 7 from
        // source row 0.
        assertEquals(wide.getPixel(16, 7), face(5).getPixel(0, 0));
        assertEquals(wide.getPixel(16, 0), face(5).getPixel(0, 7));
        assertEquals(wide.getPixel(36, 52), face(18).getPixel(0, 0));
        assertEquals(wide.getPixel(20, 36), face(42).getPixel(0, 0));
        assertEquals(wide.getPixel(20, 32), face(46).getPixel(0, 0));
        assertEquals(wide.getPixel(27, 35), face(46).getPixel(7, 3));
        // Face 46 keeps source order across its 8x4 area, while face 47 flips rows: its row 0 is
        // source row 35 and its row 3 is source row 32.
        assertEquals(wide.getPixel(28, 35), face(47).getPixel(0, 0));
        assertEquals(wide.getPixel(35, 32), face(47).getPixel(7, 3));
        // The head cube holds the very bitmap at face 36, not a copy.
        assertSame(face(36), ((Bitmap[]) field(field(renderer, "_headO"), "bitmap"))[0]);

        renderer.setDrawables(new SkinEntity(1, "slim", wide, true, false, false), false);
        // With small arms, face 12 is 4 pixels wide and its columns 0 and 3 come from source
        // columns 44 and 46; face 14 spreads columns 51 to 53 over 4 pixels, while face 15 takes
        // 47 to 50.
        assertEquals(4, face(12).getWidth());
        assertEquals(wide.getPixel(44, 20), face(12).getPixel(0, 0));
        assertEquals(wide.getPixel(46, 20), face(12).getPixel(3, 0));
        assertEquals(wide.getPixel(51, 20), face(14).getPixel(0, 0));
        assertEquals(wide.getPixel(53, 31), face(14).getPixel(3, 11));
        assertEquals(wide.getPixel(47, 20), face(15).getPixel(0, 0));
        assertEquals(wide.getPixel(50, 31), face(15).getPixel(3, 11));
        assertEquals(wide.getPixel(51, 36), face(50).getPixel(0, 0));
        assertEquals(wide.getPixel(53, 47), face(50).getPixel(3, 11));
        assertSame(face(12), ((Bitmap[]) field(field(renderer, "_armL"), "bitmap"))[0]);

        Bitmap narrow = coded(32);
        renderer.setDrawables(new SkinEntity(2, "old", narrow, false, true, false), false);
        // With a 32-row image, faces 18 and 30 reuse the bitmaps of faces 12 and 24, and face 42
        // is fully transparent.
        assertSame(face(12), face(18));
        assertSame(face(24), face(30));
        assertEquals(0, Color.alpha(face(42).getPixel(0, 0)));
        // The face at 36 is still cut from the upper half, starting at source pixel (40, 8).
        assertEquals(narrow.getPixel(40, 8), face(36).getPixel(0, 0));
    }

    @Test
    public void modesTurnTheModel() {
        renderer.setDrawables(new SkinEntity(0, "wide", coded(64), false, false, false), true);
        renderer.setAngles(3, 0, 0, true);
        renderer.setBackpack(180);
        frames(106);
        // With mode 3, the last argument true and a backpack of 180, the 106th frame leaves the
        // shared X angle at 180 + sin(105 * 0.015) * 45, about 225: the phase is 0 on the first
        // frame and grows by 0.015 each frame.
        assertEquals(180 + Math.sin(105 * 0.015f) * 45, PublicTool.angleParentX, 0.01);

        renderer.setAngles(4, 0, 0, false);
        renderer.setMoveTopBottom(10);
        frames(9);
        // On the tenth frame in mode 4, the drawn rotations are 10 (the top/bottom value) and 3.6,
        // and angleY is 4.0 afterwards, which fits 0.4 added per frame over ten frames, with the
        // rotation drawn before that frame's step.
        assertArrayEquals(new float[]{10f, 3.6f}, frameRotation(), 0.001f);
        assertEquals(4.0f, renderer.angleY, 0.001f);

        renderer.setAngles(2, 0, 0, false);
        frames(5);
        // Mode 2 leaves angleY where mode 4 left it.
        assertEquals(4.0f, renderer.angleY, 0.001f);

        float shared = PublicTool.angleParentX;
        MyGLRenderer other = new MyGLRenderer(RuntimeEnvironment.getApplication());
        other.setAngles(3, 0, 0, false);
        other.onDrawFrame(gl);
        // A second renderer in mode 3 with the last argument false does not write the shared X
        // angle.
        assertEquals(shared, PublicTool.angleParentX, 0f);
        renderer.setAngles(1, 0, 20, true);
        frames(5);
        // Mode 1 with 20 as its third value draws a fixed 20 and 0.
        assertArrayEquals(new float[]{20f, 0f}, frameRotation(), 0f);
    }
}
