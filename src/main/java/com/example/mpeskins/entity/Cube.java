/*
 * Builds and draws a textured six-faced box with OpenGL ES 1.x. Sizes and distances are given in
 * pixels and scaled by MyGLRenderer.pixelSize when used. Calls go in order: the constructor stores
 * the padded sizes, setImages stores the bitmaps and fills the 24-vertex and texture-coordinate
 * buffers, and loadTexture uploads one bitmap per face on the GL thread. draw then renders each
 * face as a four-vertex triangle strip, rotated and pushed out from the centre. setRun rewrites
 * the same vertex buffer in place to tilt the faces, and clearTextures deletes the GL textures.
 */
package com.example.mpeskins.entity;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.example.mpeskins.tools.MyGLRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Cube 
{
	private FloatBuffer 	vertexBuffer;  	// buffer holding the vertices
	private ByteBuffer 		vertexByteBuffer; 
	private FloatBuffer 	texBuffer; 	
	/**
	 * Distance from the box centre to each face plane, in pixels including the size padding; draw
	 * multiplies these by pixelSize when translating.
	 */
	private float   		distFront;
	private float 			distSideLeft;
	private float 			distSideRight;
	private float 			distTop;
	private float 			distBottom;
	/**
	 * Face widths and heights in pixels, each grown by size at both edges. Front and back share
	 * one pair, left and right share another, and top and bottom share the last.
	 */
	private float			widthFront;
	private float			heightFront;
	private float			widthSide;
	private float			heightSide;
	private float			widthTop;
	private float			heightTop;
	private float			out;
	/**
	 * moveT comes from moveX and shifts the front, back and side faces along their local y. moveS
	 * comes from moveY and shifts the front, top and bottom along local x, and the back by its
	 * negative.
	 */
	private float			moveT;
	private float			moveS;
	/**
	 * Working values for the face currently being built by setImages or setRun; they carry nothing
	 * between calls.
	 */
	private float 			faceWidth;
	private float 			faceHeight;
	private float 			faceLeft;
	private float 			faceRight;
	private float 			faceTop;
	private float 			faceBottom;
	private int numFaces =  6;
	/**
	 * One texture name per face, in the order front, left, back, right, top, bottom, filled by
	 * loadTexture and indexed the same way by draw.
	 */
	private int[] textureIDs = new int[numFaces];
	/**
	 * Bitmaps in the same face order; null until setImages or changeImages stores an array.
	 */
	private Bitmap[] bitmap;

	/** The initial vertex definition */
	public  Cube(float distanceFront,float sl,float sr,float dTop,float dBottom,float wFront, float hFront, float wSide, float hSide, float wTop, float hTop, float size, float moveX,float moveY)
	{

		// Example: size 0.5 turns distanceFront 4 into 4.5 and wFront 8 into 9, so each face moves
		// out by size and widens by size at both of its edges.
		distFront = distanceFront + size;
		distSideLeft = sl + size;
		distSideRight = sr + size;
		distTop = dTop + size;
		distBottom = dBottom + size;

		widthFront = wFront + (2 * size);
		heightFront = hFront + (2 * size);
		widthSide = wSide + (2 * size);
		heightSide = hSide + (2 * size);
		widthTop = wTop + (2 * size);
		heightTop = hTop + (2 * size);

		out = size;
		
		moveT = moveX;
		moveS = moveY;
	}
	
	/** 
	 * Bind images to faces and create Vertex Buffer
	 */
	public void setImages(Bitmap... imagenes) 
	{
		
		bitmap = imagenes;
		// a float has 4 bytes so we allocate for each face 4 vertices with 3 coordinates * 4 bytes
		vertexByteBuffer = ByteBuffer.allocateDirect(numFaces * 4 * 3 * 4);
        // Native byte order is needed so GL reads the direct buffer's floats correctly.
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = vertexByteBuffer.asFloatBuffer();


		// Each face writes four vertices in the order bottom-left, bottom-right, top-left,
		// top-right, and a triangle strip turns these into two triangles. Face n therefore starts
		// at vertex 4n, the first index draw passes for that face.
		for(int face=0;face<numFaces;face++)
		{
			switch(face)
			{
				case 0: //front			
					// Example: widthFront 9 with pixelSize 0.1 gives faceWidth 0.9, so the front
					// spans x from -0.45 to 0.45 before the move offset is added.
					faceWidth = widthFront * MyGLRenderer.pixelSize;
					faceHeight = heightFront * MyGLRenderer.pixelSize;
					break;
				case 1: // left side
					faceWidth = widthSide * MyGLRenderer.pixelSize;
					faceHeight = heightSide * MyGLRenderer.pixelSize;
					break;
				case 2: // the back
					faceWidth = widthFront * MyGLRenderer.pixelSize;
					faceHeight = heightFront * MyGLRenderer.pixelSize;
					break;
				case 3: // right side
					faceWidth = widthSide * MyGLRenderer.pixelSize;
					faceHeight = heightSide * MyGLRenderer.pixelSize;
					break;
				case 4: // top side
				case 5: // bottom side
					faceWidth = widthTop * MyGLRenderer.pixelSize;
					faceHeight = heightTop * MyGLRenderer.pixelSize;
					break;
			}
			
				
			switch(face)
			{
				case 0: //front			
					faceLeft = -faceWidth/2 + moveS;
					faceRight = faceWidth/2 + moveS;
					faceTop = faceHeight/2 + moveT;
					faceBottom = -faceHeight/2 + moveT;
					break;
				case 1: // left side
				case 3: // right side
					faceLeft = -faceWidth/2;
					faceRight = faceWidth/2;
					faceTop = faceHeight/2 + moveT;
					faceBottom = -faceHeight/2 + moveT;
					break;
				case 2: // the back
					// The back takes -moveS because draw turns it 180 degrees about y, which
					// mirrors x, so its offset lines up with the front's.
					faceLeft = -faceWidth/2 - moveS;
					faceRight = faceWidth/2 - moveS;
					faceTop = faceHeight/2 + moveT;
					faceBottom = -faceHeight/2 + moveT;
					break;
				case 4: // top side
				case 5: // bottom side
					faceLeft = -faceWidth/2 + moveS;
					faceRight = faceWidth/2 + moveS;
					faceTop = faceHeight/2;
					faceBottom = -faceHeight/2;
					break;
			}

			float[] vertices = {
					faceLeft,faceBottom, 0.0f,
					faceRight,faceBottom, 0.0f,
					
					faceLeft, faceTop, 0.0f,
					faceRight, faceTop, 0.0f,
			};
			
			vertexBuffer.put(vertices);

		}
		// Resets position to 0 after the 24 puts, so GL reads from the first vertex.
		vertexBuffer.position(0);
		
		// v runs opposite to y: the bottom vertices get v 1 and the top ones v 0, so the bitmap's
		// first row appears along the top edge of the face.
		float texture[] = {     
			      // Mapping coordinates for the vertices
			      0.0f, 1.0f,
			      1.0f, 1.0f,
			      0.0f, 0.0f,
			      1.0f, 0.0f
			};

		// texture.length * 4 bytes per face is 8 floats of 4 bytes; six faces make 192 bytes, and
		// the same coordinates are repeated for each face.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texture.length * 4 * numFaces);
		byteBuffer.order(ByteOrder.nativeOrder());

		texBuffer = byteBuffer.asFloatBuffer();
		
		for (int i = 0; i < numFaces; i++) {

			texBuffer.put(texture);

		}
		texBuffer.position(0);

	}


	/** 
	 * Refill the Vertex Buffer, shifting the faces' vertices when onlyFront is set. */

	public void setRun(boolean onlyFront, boolean run) {

		// Overwrites the buffer that setImages allocated, so setImages must have run first. It
		// puts exactly 12 floats per face, keeping the 4n layout that draw relies on.
		float[] vertices = new float[12];
		
		for (int face = 0; face < numFaces; face++) 
		{
			switch (face) 
			{
			case 0: // front
				faceWidth = widthFront * MyGLRenderer.pixelSize;
				faceHeight = heightFront * MyGLRenderer.pixelSize;
				break;
			case 1: // left side
				faceWidth = widthSide * MyGLRenderer.pixelSize;
				faceHeight = heightSide * MyGLRenderer.pixelSize;
				break;
			case 2: // the back
				faceWidth = widthFront * MyGLRenderer.pixelSize;
				faceHeight = heightFront * MyGLRenderer.pixelSize;
				break;
			case 3: // right side
				faceWidth = widthSide * MyGLRenderer.pixelSize;
				faceHeight = heightSide * MyGLRenderer.pixelSize;
				break;
			case 4: // top side
			case 5: // bottom side
				faceWidth = widthTop * MyGLRenderer.pixelSize;
				faceHeight = heightTop * MyGLRenderer.pixelSize;
				break;
			}

			switch (face) {
			case 0: // front
				faceLeft = -faceWidth / 2 + moveS;
				faceRight = faceWidth / 2 + moveS;
				faceTop = faceHeight / 2 + moveT;
				faceBottom = -faceHeight / 2 + moveT;

				// With run true, both bottom corners rise 0.01 and move 0.05 toward +z, while the
				// top corners rise 0.01 and stay at z 0, tilting the face. run false applies the
				// opposite offsets.
				vertices = new float[] {
						faceLeft,faceBottom + (run?0.01f:-0.01f), (run?0.05f:-0.05f),
						faceRight,faceBottom + (run?0.01f:-0.01f), (run?0.05f:-0.05f), 
						faceLeft, faceTop + (run?0.01f:-0.01f), 0.0f, 
						faceRight, faceTop + (run?0.01f:-0.01f), 0.0f, };
				
				break;
			case 1: // left side
				faceLeft = -faceWidth/2;
				faceRight = faceWidth/2;
				faceTop = faceHeight/2 + moveT;
				faceBottom = -faceHeight/2 + moveT;
				
				// With run true, the bottom edge shifts 0.05 right and its corners move in
				// opposite y directions, down 0.01 at left and up 0.01 at right. The top corners
				// do the same, so the face shears; run false mirrors every offset.
				vertices = new float[] {
						faceLeft-(run?-0.05f:0.05f),faceBottom+(run?-0.01f:0.01f), 0.0f, 
						faceRight-(run?-0.05f:0.05f),faceBottom+(run?0.01f:-0.01f), 0.0f, 
						faceLeft, faceTop+(run?-0.01f:0.01f), 0.0f, 
						faceRight, faceTop+(run?0.01f:-0.01f), 0.0f };
				
				break;
			case 2: // the back
				faceLeft = -faceWidth/2 - moveS;
				faceRight = faceWidth/2 - moveS;
				faceTop = faceHeight/2 + moveT;
				faceBottom = -faceHeight/2 + moveT;
				
				vertices = new float[] {
						faceLeft,faceBottom+(run?-0.01f:0.01f), (run?-0.05f:0.05f),
						faceRight,faceBottom+(run?-0.01f:0.01f), (run?-0.05f:0.05f),
						faceLeft, faceTop+(run?-0.01f:0.01f), 0.0f, 
						faceRight, faceTop+(run?-0.01f:0.01f), 0.0f };
				break;
			case 3: // right side
				faceLeft = -faceWidth/2;
				faceRight = faceWidth/2;
				faceTop = faceHeight/2 + moveT;
				faceBottom = -faceHeight/2 + moveT;
				
				vertices = new float[] {
						faceLeft+(run?-0.05f:0.05f),faceBottom+(run?0.01f:-0.01f), 0.0f, 
						faceRight+(run?-0.05f:0.05f),faceBottom+(run?-0.01f:0.01f), 0.0f, 
						faceLeft, faceTop+(run?0.01f:-0.01f), 0.0f, 
						faceRight, faceTop+(run?-0.01f:0.01f), 0.0f };
				break;
			case 4: // top side
				faceLeft = -faceWidth/2 + moveS;
				faceRight = faceWidth/2 + moveS;
				faceTop = faceHeight/2;
				faceBottom = -faceHeight/2;
				
				vertices = new float[] {
						faceLeft,faceBottom, (run?0.01f:-0.01f), 
						faceRight,faceBottom, (run?0.01f:-0.01f), 
						faceLeft, faceTop, (run?-0.01f:0.01f), 
						faceRight, faceTop, (run?-0.01f:0.01f)};
				break;
			case 5: // bottom side
				faceLeft = -faceWidth/2 + moveS;
				faceRight = faceWidth/2 + moveS;
				faceTop = faceHeight/2;
				faceBottom = -faceHeight/2;
				
				vertices = new float[] {
						faceLeft,faceBottom + (run?0.05f:-0.05f), (run?0.01f:-0.01f), 
						faceRight,faceBottom + (run?0.05f:-0.05f), (run?0.01f:-0.01f), 
						faceLeft, faceTop + (run?0.05f:-0.05f), (run?-0.01f:0.01f), 
						faceRight, faceTop + (run?0.05f:-0.05f), (run?-0.01f:0.01f) };
				break;
			}
			
			// onlyFront true keeps the offsets above on all six faces. False replaces each face
			// with its plain rectangle, the same vertices setImages wrote.
			if(!onlyFront){
				vertices = new float[] {
						faceLeft,faceBottom, 0.0f,
						faceRight,faceBottom, 0.0f,
						faceLeft, faceTop, 0.0f,
						faceRight, faceTop, 0.0f};
			}
			
			vertexBuffer.put(vertices);
		}
		
		// Sets position back to 0 after the 24 puts, so draw reads from the start.
		vertexBuffer.rewind();
	}

	/** The draw method for the cube's six faces with the GL context */
	public void draw(GL10 gl) 
	{
		// With counter-clockwise winding, the strip order bottom-left, bottom-right, top-left
		// makes each face front-facing when seen from its own +z.
		gl.glFrontFace(GL10.GL_CCW);
		// Enable vertex buffer
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Both pointers cover all six faces at once; each glDrawArrays call below selects its face
		// by starting at index 4n.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

		
		// front
		gl.glPushMatrix();		
		
		// Each face has its own push and pop so its rotation and translation do not carry into the
		// next face. The flat rectangle is moved out along its local z by the face's distance.
		gl.glTranslatef(0,0,MyGLRenderer.pixelSize * distFront);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);	
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glPopMatrix();		
		
		gl.glPushMatrix();
		
		// left side
		gl.glRotatef(270.0f,0f,1f,0f);
		// A 270 degree turn about y points local +z toward -x, so this face lands on the left.
		gl.glTranslatef(0,0,MyGLRenderer.pixelSize * distSideLeft);	

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
		
		gl.glPopMatrix();
		
		gl.glPushMatrix();
		
		// the back
		gl.glRotatef(180.0f,0f,1f,0f);
		// A 180 degree turn about y points local +z toward -z, placing the back opposite the front
		// at the same distance.
		gl.glTranslatef(0,0,MyGLRenderer.pixelSize * distFront);	

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[2]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
		
		gl.glPopMatrix();
		
		gl.glPushMatrix();
		
		// right side 
		gl.glRotatef(90.0f,0f,1f,0f);
		// A 90 degree turn about y points local +z toward +x, the right side.
		gl.glTranslatef(0,0,MyGLRenderer.pixelSize * distSideRight);
						
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[3]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
		
		gl.glPopMatrix();
		
		gl.glPushMatrix();
		
		// top side 
		gl.glRotatef(270.0f,1f,0f,0f);
		// A 270 degree turn about x points local +z toward +y, so this face becomes the top.
		gl.glTranslatef(0,0,MyGLRenderer.pixelSize * distTop);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[4]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
		
		gl.glPopMatrix();
		
		gl.glPushMatrix();
		
		// bottom side 
		gl.glRotatef(90.0f,1f,0f,0f);
		// A 90 degree turn about x points local +z toward -y, the bottom.
		gl.glTranslatef(0,0,MyGLRenderer.pixelSize * distBottom);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[5]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
		
		gl.glPopMatrix();
		
        // Turning the client states off again keeps later drawing from reading these arrays.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public void loadTexture(GL10 gl) 
	{
		// Needs a current GL context and stored bitmaps. It always generates six names but uploads
		// only as many bitmaps as were given, so bitmap.length must not exceed six, the size of
		// textureIDs.
		gl.glGenTextures(numFaces, textureIDs, 0);

		for(int i=0; i<bitmap.length; i++){
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[i]);

		// Nearest filtering keeps pixel edges sharp when a face is scaled, and it needs no
		// mipmaps.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		
		try
		{
			// A failed upload is printed, and the loop moves on to the next face.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap[i], 0);			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		}
	}

	public void loadTextureFaster(GL10 gl) 
	{
		// Performs the same steps as loadTexture: six names, then each bitmap uploaded with
		// nearest filtering.
		gl.glGenTextures(numFaces, textureIDs, 0);

		for(int i=0; i<bitmap.length; i++){
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[i]);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_NEAREST);
			
			try
			{
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap[i], 0);			
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	
	}
	
	public void clearTextures(GL10 gl) 
	{
		for(int i : textureIDs)
		{			
			// Deletes the six names one at a time. Entries never generated are still 0, which
			// glDeleteTextures ignores.
			gl.glDeleteTextures(1, new int[]{i}, 0);
		}
	}

	public void changeImages(Bitmap... bitmap2) 
	{
		// Only replaces the bitmaps; they reach GL on the next loadTexture call, and the vertex
		// buffer stays as it is.
		this.bitmap = bitmap2;
	}

	public boolean gotImages(){
		// True once any array has been stored, even an empty one.
		return bitmap != null;
	}

}
