/*
 * Renders the village in side-by-side stereo for a Cardboard viewer, layered on the full village
 * renderer. Each VR frame reads head orientation from either the Cardboard head tracker or
 * SensorsHelper, depending on the headtracking mode. It then draws the scene once per eye with a
 * horizontal offset, optionally rendering each eye offscreen and warping it through a fisheye
 * mesh. The magnet trigger cycles the camera between three fixed vantage points and the parent's
 * cinematic camera. Sensor start and stop calls follow the surface, pause and resume lifecycle and
 * must match the current mode.
 */
package org.nortavo.villagevr.villagevr;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Vibrator;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;
import com.google.vrtoolkit.cardboard.sensors.MagnetSensor;

import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.SensorsHelper;
import org.nortavo.livewallpapertulips.common.ViewportMode;
import org.nortavo.livewallpapervillage.common.CameraMode;
import org.nortavo.livewallpapervillage.common.Cameras;
import org.nortavo.livewallpapervillage.common.VillageRendererFull;
import org.nortavo.villagevr.villagevr.shaders.VertexVignetteTexturedShader;
import org.nortavo.vrcommon.HeadtrackingMode;

public class VillageVRRenderer extends VillageRendererFull	implements MagnetSensor.OnCardboardTriggerListener
{
	/**
	 * This is half the eye separation. Each eye's view is shifted this far along x in opposite
	 * directions, so the two eyes sit 7.8 units apart.
	 */
	private static final float EYES_DISTANCE = 3.9f;
		
	/**
	 * World positions the camera occupies in Swipe1, Swipe2 and Swipe3 respectively. At these
	 * points only head orientation changes the view.
	 */
	private final Point3D positionFixed1 = new Point3D( 2065, 9263, 143.0f);
	private final Point3D positionFixed2 = new Point3D( 1928, 8248, 47.0f);
	private final Point3D positionFixed3 = new Point3D( 1474, 9065, 95.0f);
	
	protected static final float CAMERA_SHAKE_OFFSET = 0.0f;
	
	private HeadtrackingMode headtrackingMode = HeadtrackingMode.Google;
	/**
	 * A reused 4x4 buffer that getLastHeadView fills on every frame in Google mode.
	 */
	private float[] headTrackMatrix = new float[16];
	private HeadTracker headTracker;
	private Point3D orientationVector = new Point3D();
	private MagnetSensor magnetSensor;
	private Vibrator mVibrator;
    private SensorsHelper sensorsHelper;     
	
    private FullModel fmFisheye;
	
	private VertexVignetteTexturedShader shaderVertexVignetteTextured;
    
	public VillageVRRenderer(Context context, IWallpaper wallpaper) {
		super( context, wallpaper);		

		bVRFisheyeMode = true;
		
		// Both orientation sources are created up front so that setHeadtrackingMode, pause and
		// resume can switch between them. The magnet sensor reports trigger presses to
		// onCardboardTrigger on this renderer.
		sensorsHelper = new SensorsHelper( context);	
		headTracker = new HeadTracker( context);
		magnetSensor = new MagnetSensor(context);
        magnetSensor.setOnCardboardTriggerListener(this);
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);        
        
        // Starts at the first fixed vantage point; initPreferences sets the same mode again.
        cameraMode = CameraMode.Swipe1;
	}
	
	/**
	 * Produces the angles, in degrees, that the camera code applies as rotations about x, y and z.
	 * Both sources give radians, converted as value / pi * 180. For example, a getRotX of 1.5708
	 * gives 90 degrees, and 90 - 90 leaves a 0-degree x rotation. The y and z angles are negated.
	 */
	protected void updateOrientation(){
		float  orientationX = 0;
        float  orientationY = 0;
        float  orientationZ = 0;
        if ((headtrackingMode == HeadtrackingMode.Rotation) ||
            (headtrackingMode == HeadtrackingMode.GameRotation)) {
        	orientationX = sensorsHelper.getRotX() / 3.1415925f * 180;
  			orientationY = sensorsHelper.getRotY() / 3.1415925f * 180;
  			orientationZ = sensorsHelper.getRotZ() / 3.1415925f * 180;
        } 
  		if (headtrackingMode == HeadtrackingMode.Google) {
  			headTracker.getLastHeadView(headTrackMatrix, 0);
  			// These two rotations turn the tracker's head view into the scene's axes, where the
  			// look-at view has z up, before the angles are read from it.
  			rotateMatrix(headTrackMatrix, 0, -90.0f, 1.0f, 0.0f, 0.0f);
  			rotateMatrix(headTrackMatrix, 0, 90.0f, 0.0f, 0.0f, 1.0f);
  			
  			// Euler angles in degrees from the head view matrix
  			orientationX = (float)Math.atan2(headTrackMatrix[9], headTrackMatrix[10])/ 3.1415925f * 180;
  			orientationY = (float)Math.asin(-headTrackMatrix[8]) / 3.1415925f * 180;
  			orientationZ = (float)Math.atan2(headTrackMatrix[4], headTrackMatrix[0])/ 3.1415925f * 180;
  		}
		orientationVector.x = 90 - orientationX;
		orientationVector.y = -orientationY;
		orientationVector.z = -orientationZ;	
	}

	@Override
	protected void loadGLData() {
		super.loadGLData();
		
		// The fisheye mesh is loaded only in VR mode, and drawFisheye relies on it being loaded.
		if (bVRMode) {
			fmFisheye = FullModel.loadModel( fmFisheye, mContext, "vr/fisheye-vtc");			
		}
	}	
	
    @Override
    protected void createShaders() {
    	super.createShaders();
    		    	    
        shaderVertexVignetteTextured = new VertexVignetteTexturedShader();
    }		
	
    protected void performDrawObjects( long nTime) {
    	if (!bVRMode) {
    		super.performDrawObjects( nTime);
    	}
    	else {    	    
	    	// Orientation is read once per frame, so both eyes use the same head pose.
	    	updateOrientation();    		    	
	        
	        GLES20.glClearColor( 0, 0, 0, 1);
	
	        setFOV();
	    	
			// Binds the default framebuffer and clears the whole screen, so nothing from the
			// previous frame remains outside the eye viewports.
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0);        
			GLES20.glViewport( 0, 0, screenWidth, screenHeight);        	        
	    	
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);        
			GLES20.glDepthMask( true);
			GLES20.glEnable( GLES20.GL_DEPTH_TEST);
			GLES20.glDisable( GLES20.GL_BLEND);				
			GLES20.glEnable( GLES20.GL_CULL_FACE);
			GLES20.glCullFace( GLES20.GL_BACK);
    	
		    positionCamera();

	    	if (isES3() && bVRFisheyeMode) {
	    		// render each eye offscreen, then draw it through the fisheye mesh
	    		setViewport( ViewportMode.Wallpaper, true);  	        	        
	        	GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	        	// positionCamera is repeated after each eye's setViewport because the swipe and
	        	// path cameras choose their sideways shift from currentViewportMode. If it were
	        	// called only once, both eyes would get the same offset.
	        	setViewport( ViewportMode.Left);
		        positionCamera();
	        	GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	        	drawSceneObjects( nTime);
	        	setViewport( ViewportMode.Left, true);
	        	// drawFisheye samples mVRFBO's texture, so it must run only after that eye's scene
	        	// has been drawn.
	        	drawFisheye();
	        	setViewport( ViewportMode.Right);
		        positionCamera();
	        	GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	        	drawSceneObjects( nTime);
	        	setViewport( ViewportMode.Right, true);
	        	drawFisheye();
	        }
	        else {
	        	// Without ES3, or with the fisheye off, both eyes draw straight to the screen
	        	// after a single clear for the frame.
	        	GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	        	setViewport( ViewportMode.Left);
		        positionCamera();	        	
	        	drawSceneObjects( nTime);	        	
	        	setViewport( ViewportMode.Right);
		        positionCamera();
	        	drawSceneObjects( nTime);
	        }
    	}
    }
    
    @Override
	protected void initFOV( int nScreenWidth, int nScreenHeight) {
    	// Replaces the parent's field-of-view setup with setFOV for the given surface size.
    	setFOV( nScreenWidth, nScreenHeight);
	}
    
    protected void drawFisheye() {
    	shaderVertexVignetteTextured.use();
		setTexture2D( 0, mVRFBO.getTextureHandle(), shaderVertexVignetteTextured.getsTexture());
		drawFisheyeVignette( fmFisheye);
    }
    
    protected void drawFisheyeVignette( FullModel model) {	    
	    // Vertices are interleaved at 32 bytes each. Position is 3 floats at byte 0, the texture
	    // coordinate is 2 floats at byte 12, and the getRM_AO attribute is 1 float at byte 20.
	    // Bytes 24 to 31 are not read here.
	    GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, model.getBufferCoordsID());
	    GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, model.getBufferIndecesID());
	    GLES20.glEnableVertexAttribArray( shaderVertexVignetteTextured.getRm_Vertex());
	    GLES20.glEnableVertexAttribArray( shaderVertexVignetteTextured.getRm_TexCoord0());
	    GLES20.glEnableVertexAttribArray( shaderVertexVignetteTextured.getRM_AO());
	    GLES20.glVertexAttribPointer( shaderVertexVignetteTextured.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 32, 0);
		GLES20.glVertexAttribPointer( shaderVertexVignetteTextured.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 32, 12);
		GLES20.glVertexAttribPointer( shaderVertexVignetteTextured.getRM_AO(), 1, GLES20.GL_FLOAT, false, 32, 20);
	    // The orthographic matrix draws the mesh in screen space instead of through the scene's
	    // view.
	    GLES20.glUniformMatrix4fv( shaderVertexVignetteTextured.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
	    // The count is getNumIndeces() * 3, so that value is treated as a triangle count. For
	    // example, 100 gives 300 short indices.
	    GLES20.glDrawElements( GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}	
    
	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height) {
		super.onSurfaceChanged( gl, width, height);		

		// Starts whichever source matches the current mode, plus the magnet trigger. pause and
		// resume make the same choice.
		if (headtrackingMode == HeadtrackingMode.Google) {
			headTracker.startTracking();
		} 
		else {
			sensorsHelper.start();
		}		
        magnetSensor.start();				
	}
	
	public void setHeadtrackingMode( HeadtrackingMode mode) {
		headtrackingMode = mode;
		// Rotation modes get a fresh SensorsHelper, with its flag true for Rotation and false for
		// GameRotation, and the head tracker is stopped. Any other mode stops the sensors and
		// starts the head tracker. The old helper is stopped before it is replaced.
		if ((mode == HeadtrackingMode.Rotation) || (mode == HeadtrackingMode.GameRotation)) {
			if (sensorsHelper != null) {
				sensorsHelper.stop();
			}
			sensorsHelper = new SensorsHelper( mContext, mode == HeadtrackingMode.Rotation);
			sensorsHelper.start();			
			if (headTracker != null) {
				headTracker.stopTracking();
			}
		}
		else {
			if (sensorsHelper != null) {
		    	sensorsHelper.stop();
			}
			if (headTracker != null) {
				headTracker.startTracking();
			}
		}		
	}

	public void pause() {
		super.pause();
		
		// This must pick the same source that was started, because only the active one is stopped
		// here.
		if (headtrackingMode == HeadtrackingMode.Google) {
			headTracker.stopTracking();
		} else {
			sensorsHelper.stop();
		}		
		magnetSensor.stop();
	}
	
	public void resume() {
		super.resume();
		
    	if (headtrackingMode == HeadtrackingMode.Google) {
			headTracker.startTracking();
		} else {
			sensorsHelper.start();
		}			
		magnetSensor.start();
	}
	
	protected void positionCamera() {
		// Cinematic and Fixed use the parent's camera. A mode with no case, such as Navigation,
		// leaves mVMatrix unchanged.
		switch( cameraMode) {
		case Cinematic:
			super.positionCamera();
			break;
		case Fixed:
			super.positionCamera();		
			break;
		case Swipe1:
			positionCameraSwipe( 0.0f, positionFixed1, positionFixed1, positionFixed1, positionFixed1, 0.0f);
			break;
		case Swipe2:
			positionCameraSwipe( 0.0f, positionFixed2, positionFixed2, positionFixed2, positionFixed2, 0.0f);
			break;					
		case Swipe3:
			positionCameraSwipe( 0.0f,  positionFixed3, positionFixed3, positionFixed3, positionFixed3, 0.0f);
			break;					
		}		
	}
	
	protected void positionCameraSwipe( float pathTime, Point3D forward1, Point3D up1, Point3D forward2, Point3D up2, float ease) {		
	    // Builds a view from the origin looking along +y with z up. The eye shift is then applied,
	    // followed by the head rotations and finally the world translation. With Swipe1, that last
	    // translate subtracts (2065, 9263, 143), so this position becomes the view origin.
	    Matrix.setLookAtM( mVMatrix, 0,
        		0, 0, 0,
                0, 1, 0,
                0, 0, 1);    	
	    
	    // shift the view sideways for each eye
		if (currentViewportMode == ViewportMode.Left) {
			Matrix.translateM( mVMatrix, 0, EYES_DISTANCE, 0, 0);
		}
		if (currentViewportMode == ViewportMode.Right) {			
			Matrix.translateM( mVMatrix, 0, -EYES_DISTANCE, 0, 0);
		}		
		rotateMatrix( mVMatrix, 0, orientationVector.x, 1, 0, 0);
  		rotateMatrix( mVMatrix, 0, orientationVector.y, 0, 1, 0);
  		rotateMatrix( mVMatrix, 0, orientationVector.z, 0, 0, 1);
  		Matrix.translateM( mVMatrix, 0, -forward1.x, -forward1.y, -forward1.z);		
        // pointEye is kept in step with the translation, so it holds the camera's world position.
        pointEye.x = forward1.x;
        pointEye.y = forward1.y;
        pointEye.z = forward1.z;  
	}	
	
	protected void positionCameraByPath( double currentPos) {
		// The spline point at currentPos becomes the eye. Its x and y go to distanceComparator
		// before the view matrix is rebuilt with the same eye shift and rotations as the swipe
		// camera.
		pointEye = Cameras.getPath().getCameraSpline().getCurrentPoint( currentPos);
		
		distanceComparator.setX( pointEye.x);
		distanceComparator.setY( pointEye.y);
		
	    Matrix.setLookAtM( mVMatrix, 0,
	            0, 0, 0,
	            0, 1, 0,
	            0, 0, 1);

		if (currentViewportMode == ViewportMode.Left) {
			Matrix.translateM( mVMatrix, 0, EYES_DISTANCE, 0, 0);
		}		
		if (currentViewportMode == ViewportMode.Right) {			
			Matrix.translateM( mVMatrix, 0, -EYES_DISTANCE, 0, 0);
		}		
		rotateMatrix( mVMatrix, 0, orientationVector.x, 1, 0, 0);
  		rotateMatrix( mVMatrix, 0, orientationVector.y, 0, 1, 0);
  		rotateMatrix( mVMatrix, 0, orientationVector.z, 0, 0, 1);
		Matrix.translateM( mVMatrix, 0, -pointEye.x, -pointEye.y, -pointEye.z);		
	}
	
	public void initPreferences( SharedPreferences prefs) {
		setAutoRotate( VRVillagePrefs.getAutoRotate( prefs));
		setSpeed( VRVillagePrefs.getSpeed( prefs));
		setRotation( VRVillagePrefs.getRotate( prefs));
		setScene( VRVillagePrefs.getScene( prefs));
		// VRVillagePrefs.getCameraMode gives the Cardboard screen's Navigation, for which this view
		// places no camera, so it starts the trigger's Swipe cycle instead.
		setCameraMode( CameraMode.Swipe1);
		setCharacters( VRVillagePrefs.getCharacters( prefs));
		setInsects( VRVillagePrefs.getInsects( prefs));
		setSeason( VRVillagePrefs.getSeason( prefs));
		
		setFisheye( VRVillagePrefs.getFisheye( prefs));
		setFisheyeQuality( VRVillagePrefs.getFisheyeQuality( prefs));
		
		// Runs last and starts the chosen orientation source immediately.
		setHeadtrackingMode( VRVillagePrefs.getHeadtrackingMode( prefs));
	}

	// cycles through the camera modes on each trigger press
	@Override
	public synchronized void onCardboardTrigger() {		
		// Vibrates for 50 ms as feedback. Fixed and Navigation have no case, so in those modes a
		// press changes nothing beyond the vibration.
		mVibrator.vibrate(50);
		switch( cameraMode) {
		case Swipe1:
			setCameraMode( CameraMode.Swipe2);
			break;					
		case Swipe2:
			setCameraMode( CameraMode.Swipe3);
			break;					
		case Swipe3:
			setCameraMode( CameraMode.Cinematic);
			break;					
		case Cinematic:
			setCameraMode( CameraMode.Swipe1);
			break;					
		}		
	}
		
}
