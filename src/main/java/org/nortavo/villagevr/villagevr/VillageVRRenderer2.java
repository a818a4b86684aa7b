/*
 * Renders the village scene in stereo for a head-tracked viewer and lets the viewer move between
 * navigation points by gaze and trigger. Each frame, drawObjects records the time and runs the
 * base preparation; drawOneEye then stores the head angles and redraws with that same time for one
 * eye. In Navigation mode the camera stands at currentNavigationPoint, markers float over its
 * connected points, and the connection the centre of view rests on becomes
 * selectedNavigationPoint. A trigger then switches to Walking, where updateTimers advances the
 * walk, sidesteps characters on the walking splines and hands back to Navigation on arrival. A
 * menu pill drawn below the eye toggles between Navigation and Cinematic.
 */
package org.nortavo.villagevr.villagevr;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.NavigationPoint;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.Spline3D;
import org.nortavo.livewallpapertulips.common.ViewportMode;
import org.nortavo.livewallpapervillage.common.CameraMode;
import org.nortavo.livewallpapervillage.common.Cameras;
import org.nortavo.livewallpapervillage.common.VillageRendererFull;

public class VillageVRRenderer2 extends VillageRendererFull {
	
	protected final static float CAMERA_SHAKE_OFFSET = 0.0f;
	protected final static float HUMAN_RADIUS = 50.0f;
	/**
	 * Must stay equal to HUMAN_RADIUS squared (50 * 50 = 2500); isCollidingWithHuman compares
	 * squared distances against it, while the sidestep uses the plain radius.
	 */
	protected final static float HUMAN_RADIUS_SQUARE = 2500.0f;
	/**
	 * Added to a navigation point's z so the eye sits above the stored ground position.
	 */
	private final static float HEIGHT_ABOVE_GROUND = 45f;
	/**
	 * Half the separation between the two eyes: the left view shifts by +2.6 and the right by
	 * -2.6, so the eyes end up 5.2 units apart.
	 */
	private final static float EYES_DISTANCE = 2.6000001f;
	
	/**
	 * Base walk duration; it is divided by speedMultiplier when the timer is built, so a
	 * multiplier of 2 gives an 800 walk.
	 */
	private final static float WALK_TIME = 1600.0f;
	private final static float FADE_TIME = 2000;
	private final static float MARKER_JUMP_HEIGHT = 5.0f;
	private final static float MARKER_SCALE = 0.07f;
	private final static float BOTTOM_MENU_SCALE = 0.045f;
	private final static float BOTTOM_MENU_OFFSET = -42.0f;
	/**
	 * The gaze test for the menu uses a point 100 below the eye, while the pill itself is drawn 42
	 * below it.
	 */
	private final static float BOTTOM_MENU_OFFSET_COLLISION = -100.0f;
	/**
	 * Threshold on calcDistanceToScreenCenter results: a marker or the menu counts as looked at
	 * only below this value.
	 */
	private static final float MARKER_SELECTION_DISTANCE = 0.6f;
	private static final GLColor MARKER_HIGHLIGHT_COLOR = new GLColor(255, 50, 50);
	
	private final Point3D positionFixed1 = new Point3D(2065, 9263, 143);
	private final Point3D positionFixed2 = new Point3D(1928, 8248, 47);
	private final Point3D positionFixed3 = new Point3D(1474, 9065, 95);
	/**
	 * Head angles written by drawOneEye and read by every camera-positioning method and by the
	 * menu pill's rotation.
	 */
	private Point3D orientationVector = new Point3D();
	/**
	 * Recomputed on each draw in Navigation or Cinematic mode, then read by onCardboardTrigger and
	 * shouldProvideVibrateFeedback.
	 */
	private boolean bLookingAtBottomMenu = false;
	/**
	 * Sideways shift added to the walking eye position; updateTimers sets its x and y while a
	 * character is close and zeroes it otherwise.
	 */
	private Point3D pointOffsetForWalkAround = new Point3D();
	/**
	 * Written only by isCollidingWithHuman when it reports a hit, so it holds the distance to the
	 * character found last.
	 */
	private float distanceToHuman;

	private int mWalkModeTextureID;

	private FullModel fmRockLM1Obj2Alpha;
	private FullModel fmRockLM1Obj1;
	private FullModel fmRockLM0Obj1;
	private FullModel fmRockLM0Obj2;
	
	private int mRocksDiffuseID;
	private int mRocksLightmapID;
	
	private FullModel fmMarker;
	/**
	 * Non-null in Walking mode: onCardboardTrigger enters Walking only with a selection, and it is
	 * cleared only when the walk ends.
	 */
	private NavigationPoint selectedNavigationPoint;
	/**
	 * The camera starts at the first navigation point of the mesh.
	 */
	private NavigationPoint currentNavigationPoint = NavigationMesh.getNavigationPoints()[0];
	private RotatingTimer timerWalk;
	private FullModel fmBottomMode;
	private int mFlyModeTextureID;
	private RotatingTimer timerFadeIn;
	private RotatingTimer timerFadeOut;
	/**
	 * Shared by both eyes so they render with the same time within one frame.
	 */
	private long frameTime;
	
	public VillageVRRenderer2(Context cont, IWallpaper wallpaper) {
        super(cont, wallpaper);
        cameraMode = CameraMode.Navigation;
        
        // Both walk and fade timers are built with false as their second argument; the walk length
        // depends on the current speed.
        timerWalk = new RotatingTimer(WALK_TIME/speedMultiplier, false);
        timerFadeIn = new RotatingTimer(FADE_TIME, false);
        timerFadeOut = new RotatingTimer(FADE_TIME, false);
    }

	
    @Override
    protected void loadGLData() {
        super.loadGLData();
        
        // super.loadGLData runs first so the base scene data exists before the rock, marker and
        // menu assets are added.
        fmRockLM0Obj1 = FullModel.loadModel(fmRockLM0Obj1, mWallpaper.getContext(), "models/rock_lm0_obj1");
        fmRockLM0Obj2 = FullModel.loadModel(fmRockLM0Obj2, mWallpaper.getContext(), "models/rock_lm0_obj2");
        fmRockLM1Obj1 = FullModel.loadModel(fmRockLM1Obj1, mWallpaper.getContext(), "models/rock_lm1_obj1");
        fmRockLM1Obj2Alpha = FullModel.loadModel(fmRockLM1Obj2Alpha, mWallpaper.getContext(), "models/rock_lm1_obj2-alpha");
        
        mRocksDiffuseID = getGLLoader().loadETC1Texture("textures/rock.pkm");
        // The rock lightmap depends on the scene name, so refreshScene reloads it with the same
        // path when the scene changes.
        mRocksLightmapID = getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/lightmap_rocks_" + getScene().getName() + ".png", false, false, false);
        
        fmMarker = FullModel.loadModel(fmMarker, mWallpaper.getContext(), "models/marker");
        fmMarker.setDiffuseID(getGLLoader().loadETC1Texture("textures/marker.pkm"));
        
        fmBottomMode = FullModel.loadModel(fmBottomMode, mWallpaper.getContext(), "models/menu-pill");
        mWalkModeTextureID = getGLLoader().loadETC1Texture("textures/menu-walk.pkm");
        mFlyModeTextureID = getGLLoader().loadETC1Texture("textures/menu-camera.pkm");
    }
   
	@Override
	public void setSpeed(float speed) {
		super.setSpeed(speed);
		// Rebuilt because the walk duration is fixed when the timer is constructed, so the new
		// speed has to go into a fresh timer.
		timerWalk = new RotatingTimer(WALK_TIME/speedMultiplier, false);
	}
	
    @Override
	protected void drawObjects() {
    	// The time is stored so drawOneEye can redraw each eye with it; the actual draw here is
    	// skipped unless bActualDraw is set.
    	frameTime = getSystemTime();
    	prepareDrawObjects(frameTime);
    	if(bActualDraw)
    		performDrawObjects(frameTime);	
	}
	@Override
	protected void drawAdditionalLMHDRObjects() {
        // set textures for lmhdr shader
        setTexture2D(2, lmGradient, shaderLMHDR.getGradientMap());
        
        // Texture units: 0 holds the rock diffuse, 1 the rock lightmap and 2 the gradient.
        setTexture2D(0, mRocksDiffuseID, shaderLMHDR.getDiffuseMap());
        
        setTexture2D(1, mRocksLightmapID, shaderLMHDR.getLightMap());
        
        // The lightmap channel uniform has to be set before each group: models from rock_lm0_*
        // draw with 0 and the one from rock_lm1_obj1 with 1.
        GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 0);
        
		drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, fmRockLM0Obj1, 0, 0, 0, 0, 0, 0, 1, 1, 1);
		drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, fmRockLM0Obj2, 0, 0, 0, 0, 0, 0, 1, 1, 1);
		
		GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 1);
		drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, fmRockLM1Obj1, 0, 0, 0, 0, 0, 0, 1, 1, 1);
	}
	
	
  
	@Override
	protected void drawAdditionalLMHDRAlphaObjects() {
		// set textures for lmhdr shader
        setTexture2D(0, diffuseID, shaderLMHDRAlpha.getDiffuseMap());

        setTexture2D(2, lmGradient, shaderLMHDRAlpha.getGradientMap());
        
        setTexture2D(3, alphaVegetationID, shaderLMHDRAlpha.getAlphaMap());
        
        setTexture2D(1, mRocksLightmapID, shaderLMHDRAlpha.getLightMap());

        GLES20.glUniform1i(shaderLMHDRAlpha.getLightmapChannel(), 1);
        
        drawLMHDRAlphaVBOTranslatedRotatedScaled(shaderLMHDRAlpha, fmRockLM1Obj2Alpha, 0, 0, 0, 0, 0, 0, 1, 1, 1);
	}
	
	@Override
	protected void performDrawObjects(long rotatingTimerLifetime) {
        // Each eye's pass clears colour and depth, then draws with depth testing, no blending and
        // back faces culled.
        GLES20.glClearColor(0.0f, 0.5f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDepthMask(true);

        // Enable depth testing
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Disable blending.
        GLES20.glDisable(GLES20.GL_BLEND);
        
        // Face culling settings
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        
        GLES20.glCullFace(GLES20.GL_BACK);

        // The camera must be placed for the current eye before the scene is drawn, because the
        // draw methods use mVMatrix and pointEye.
        positionCamera();
        setFOV();
        drawSceneObjects(rotatingTimerLifetime);
	}
	
	
	@Override
    protected void setFOV(int width, int height)
    {
		// The size is stored for the base class; the field of view is always FOV_NORMAL here.
		screenWidth = width;
		screenHeight = height;
		
		setCameraFOV(FOV_NORMAL, width, height);
        
    }
    
    @Override
	protected void drawAdditionalDiffuseColoredObjects(long rotatingTimerLifetime) {
		super.drawAdditionalDiffuseColoredObjects(rotatingTimerLifetime);
		
		if(cameraMode == CameraMode.Navigation) {
			// One full turn per timer cycle: a timer value of 0.25 gives 90 degrees, and the
			// height at that moment is sin(π/2) * 5 + 5 = 10.
			float timerAngle = timerFireflyRotation.getTimer() * 360; 
			
			// 6.2831855 is 2π, so the marker bounces once per timer cycle between 0 and 2 *
			// MARKER_JUMP_HEIGHT (0 to 10). It also spins a full turn per cycle.
			float timerHeight = (float) (Math.sin(timerFireflyRotation.getTimer() * 6.2831855f) * MARKER_JUMP_HEIGHT) + MARKER_JUMP_HEIGHT;
			
			setTexture2D(0, fmMarker.getDiffuseID(), shaderDiffuseColored.getSTexture());
			boolean bPointMarked = false;
			// Each connection is both drawn and gaze-tested; the selection is rebuilt here every
			// frame in Navigation mode.
			for (int i = 0; i < currentNavigationPoint.getConnections().size(); i++) {
				NavigationPoint currentNavigationPointConnection = currentNavigationPoint.getConnections().get(i); 
				Point3D position3d = currentNavigationPointConnection.getPosition();

				// The gaze distance is measured against the view without eye shift, so both eyes
				// reach the same selection.
				positionCameraMono();
				calculateMVPMatrix(0, 0, 0, 0, 0, 0, 1, 1, 1);
				
				float distance = calcDistanceToScreenCenter(position3d.x, position3d.y, position3d.z );
				
				// Restores the per-eye view so the marker is drawn with the stereo offset.
				positionCamera();

				// Connections at a gaze distance of 1000 or more are neither drawn nor allowed to
				// change the selection.
				if(distance < 1000.0f) {

					// The walk timer is reset on every frame the marker is looked at, so the walk
					// starts from the beginning once triggered.
					if(distance < MARKER_SELECTION_DISTANCE) {
						timerWalk.reset();
						bPointMarked = true;
						selectedNavigationPoint = currentNavigationPointConnection; 
					} else {
						// Without this flag, a connection tested later in the loop would clear a
						// selection made earlier in the same frame.
						if (!bPointMarked)
							selectedNavigationPoint = null; 
					}
					
					// The selected marker is drawn in the highlight colour and the others in the
					// scene's character colour.
					if (currentNavigationPointConnection == selectedNavigationPoint) {
						GLES20.glUniform4f(shaderDiffuseColored.getColor(), MARKER_HIGHLIGHT_COLOR.r, MARKER_HIGHLIGHT_COLOR.g, MARKER_HIGHLIGHT_COLOR.b, 1.0f);
					} else {
						GLES20.glUniform4f(shaderDiffuseColored.getColor(), getScene().getColorCharacters().r, getScene().getColorCharacters().g, getScene().getColorCharacters().b, 1.0f);
					}
					drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuseColored, fmMarker, position3d.x, position3d.y, position3d.z + timerHeight, 0, 0, timerAngle, MARKER_SCALE, MARKER_SCALE, MARKER_SCALE);
					
				}
			}
		}
		
		if(cameraMode == CameraMode.Navigation || cameraMode == CameraMode.Cinematic) {
			positionCameraMono();
			calculateMVPMatrix(0, 0, 0, 0, 0, 0, 1, 1, 1);
			
			// Same mono-then-stereo pattern as the markers, so the menu hit test matches for both
			// eyes.
			float distance = calcDistanceToScreenCenter(pointEye.x, pointEye.y, pointEye.z + BOTTOM_MENU_OFFSET_COLLISION);
			
			positionCamera();
			
			bLookingAtBottomMenu = distance < MARKER_SELECTION_DISTANCE;
			if(bLookingAtBottomMenu) {
				GLES20.glUniform4f(shaderDiffuseColored.getColor(), MARKER_HIGHLIGHT_COLOR.r, MARKER_HIGHLIGHT_COLOR.g, MARKER_HIGHLIGHT_COLOR.b, 1.0f);
			}else {
				GLES20.glUniform4f(shaderDiffuseColored.getColor(), getScene().getColorCharacters().r, getScene().getColorCharacters().g, getScene().getColorCharacters().b, 1.0f);
			}
			
			// The pill shows the mode the trigger would switch to: the camera texture while
			// navigating and the walk texture while in Cinematic mode.
			if (cameraMode == CameraMode.Navigation) {
				setTexture2D(0, mFlyModeTextureID, shaderDiffuseColored.getSTexture());
				drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuseColored, fmBottomMode, pointEye.x, pointEye.y, pointEye.z + BOTTOM_MENU_OFFSET, -90, orientationVector.z, 0, BOTTOM_MENU_SCALE, BOTTOM_MENU_SCALE, BOTTOM_MENU_SCALE);
			}
			else {
				setTexture2D(0, mWalkModeTextureID, shaderDiffuseColored.getSTexture());
				drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuseColored, fmBottomMode, pointEye.x, pointEye.y, pointEye.z + BOTTOM_MENU_OFFSET, -90, orientationVector.z, 0, BOTTOM_MENU_SCALE, BOTTOM_MENU_SCALE, BOTTOM_MENU_SCALE);
			}
		}
		
	}
    
    @Override
	public void drawOneEye(ViewportMode viewport, float yaw, float pitch, float roll)
	{
    	currentViewportMode = viewport;
    	// The yaw value (offset by 90) drives the rotation about X, the negated pitch the rotation
    	// about Y, and the negated roll the rotation about Z.
    	orientationVector.x = 90 - yaw;
    	orientationVector.y = -pitch;
		orientationVector.z = -roll;
		// Reuses the time stored by drawObjects rather than reading the clock again.
		performDrawObjects(frameTime);	
	}

	@Override
	protected void initFOV(int width, int height) {
		setFOV(width, height);
	}
    
	@Override
	protected void positionCamera() {
		// Walking is handled only here; positionCameraMono has no Walking case because the gaze
		// tests never run in that mode.
		switch (cameraMode) {
		case Cinematic:
			super.positionCamera();
			break;
		case Navigation:
			// The null check guards the brief state at the end of a walk, when the current point
			// has just been replaced by the selection.
			if(currentNavigationPoint != null)
				positionCameraNav(currentNavigationPoint.getPosition(), EYES_DISTANCE);
			break;
		case Walking:
			positionCameraWalking(EYES_DISTANCE);
			break;
		default:
			break;
		}
	}
	
	private void positionCameraWalking(float eyeShift) {

		// Linear interpolation by the walk timer: going from x=100 to x=300 at timer 0.25 puts the
		// eye at x=150; z also gets HEIGHT_ABOVE_GROUND.
		float pointEyeX = currentNavigationPoint.getPosition().x + (selectedNavigationPoint.getPosition().x - currentNavigationPoint.getPosition().x) * timerWalk.getTimer();
		float pointEyeY = currentNavigationPoint.getPosition().y + (selectedNavigationPoint.getPosition().y - currentNavigationPoint.getPosition().y) * timerWalk.getTimer();
		float pointEyeZ = currentNavigationPoint.getPosition().z + (selectedNavigationPoint.getPosition().z - currentNavigationPoint.getPosition().z) * timerWalk.getTimer() + HEIGHT_ABOVE_GROUND;
		
		pointEyeX += pointOffsetForWalkAround.x;
		pointEyeY += pointOffsetForWalkAround.y;
		pointEyeZ += pointOffsetForWalkAround.z;

		// The view is built as look-along-+Y with +Z up, then the eye shift, then the three head
		// rotations, then the world translation. For points, that means the world is moved first,
		// then rotated, and the eye shift comes last, so the stereo offset follows the head.
		Matrix.setLookAtM(mVMatrix, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1);
		if (currentViewportMode == ViewportMode.Left)
			Matrix.translateM(mVMatrix, 0, eyeShift, 0, 0);
		if (currentViewportMode == ViewportMode.Right)
			Matrix.translateM(mVMatrix, 0, -eyeShift, 0, 0);

		// pitch
		rotateMatrix(mVMatrix, 0, orientationVector.x, 1, 0, 0);
		// roll
		rotateMatrix(mVMatrix, 0, orientationVector.y, 0, 1, 0);
		// azimuth
		rotateMatrix(mVMatrix, 0, orientationVector.z, 0, 0, 1);

		// Moves the world so that the interpolated eye position becomes the origin.
		Matrix.translateM(mVMatrix, 0, -pointEyeX, -pointEyeY, -pointEyeZ);

		pointEye.x = pointEyeX;
		pointEye.y = pointEyeY;
		pointEye.z = pointEyeZ;
	}


	/**
	 * Builds a view without eye shift for the gaze tests. Navigation passes 0 as the shift, and
	 * Cinematic uses the path variant with no shift step.
	 */
	protected void positionCameraMono() {
		switch (cameraMode) {
		case Cinematic:
			positionCameraByPathMono(cameraTimer);
			break;
		case Navigation:
			positionCameraNav(currentNavigationPoint.getPosition(), 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The eye sits HEIGHT_ABOVE_GROUND above the given point, and the view is built in the same
	 * order as in positionCameraWalking. pointEye is also updated so the menu can be placed
	 * relative to it.
	 */
	protected void positionCameraNav(Point3D position, float eyeShift) {
	
		float pointEyeX = position.x;
		float pointEyeY = position.y;
		float pointEyeZ = position.z + HEIGHT_ABOVE_GROUND;
	
		Matrix.setLookAtM(mVMatrix, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1);
		if(currentViewportMode == ViewportMode.Left)
			Matrix.translateM(mVMatrix, 0, eyeShift, 0, 0);
		if(currentViewportMode == ViewportMode.Right)
			Matrix.translateM(mVMatrix, 0, -eyeShift, 0, 0);
		
		//pitch
		rotateMatrix(mVMatrix, 0, orientationVector.x, 1, 0, 0);
		//roll
		rotateMatrix(mVMatrix, 0, orientationVector.y, 0, 1, 0);
		//azimuth
		rotateMatrix(mVMatrix, 0, orientationVector.z, 0, 0, 1);
		
		Matrix.translateM(mVMatrix, 0, -pointEyeX, -pointEyeY, -pointEyeZ);
	
		pointEye.x = pointEyeX;
		pointEye.y = pointEyeY;
		pointEye.z = pointEyeZ;
	}

	@Override
	protected void positionCameraSwipe(float amount, Point3D pointFrom,
			Point3D pointTo, Point3D orientationFrom, Point3D orientationTo,
			float border) {
		// The camera sits at pointFrom and takes its direction only from the head orientation; the
		// eye shift is always EYES_DISTANCE here.
		Matrix.setLookAtM(mVMatrix, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1);
		if (currentViewportMode == ViewportMode.Left)
			Matrix.translateM(mVMatrix, 0, EYES_DISTANCE, 0, 0);
		if (currentViewportMode == ViewportMode.Right)
			Matrix.translateM(mVMatrix, 0, -EYES_DISTANCE, 0, 0);

		// pitch
		rotateMatrix(mVMatrix, 0, orientationVector.x, 1, 0, 0);
		// roll
		rotateMatrix(mVMatrix, 0, orientationVector.y, 0, 1, 0);
		// azimuth
		rotateMatrix(mVMatrix, 0, orientationVector.z, 0, 0, 1);

		Matrix.translateM(mVMatrix, 0, -pointFrom.x, -pointFrom.y,
				-pointFrom.z);
		
		pointEye.x = pointFrom.x;
		pointEye.y = pointFrom.y;
		pointEye.z = pointFrom.z;
		
	}

	@Override
	protected void positionCameraByPath(double t) {
		
		// pointEye is replaced by the spline point for t, and its x and y are passed to
		// distanceComparator before the view is built.
		pointEye = Cameras.getPath().getCameraSpline().getCurrentPoint(t);
		distanceComparator.setX(pointEye.x);
		distanceComparator.setY(pointEye.y);
		Matrix.setLookAtM(mVMatrix, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1);
		if (currentViewportMode == ViewportMode.Left)
			Matrix.translateM(mVMatrix, 0, EYES_DISTANCE, 0, 0);
		if (currentViewportMode == ViewportMode.Right)
			Matrix.translateM(mVMatrix, 0, -EYES_DISTANCE, 0, 0);

		//pitch
		rotateMatrix(mVMatrix, 0, orientationVector.x, 1, 0, 0);
		//roll
		rotateMatrix(mVMatrix, 0, orientationVector.y, 0, 1, 0);
		//azimuth
		rotateMatrix(mVMatrix, 0, orientationVector.z, 0, 0, 1);
		
		Matrix.translateM(mVMatrix, 0, -pointEye.x, -pointEye.y, -pointEye.z);
	}
	
	/**
	 * Same as positionCameraByPath without the per-eye translation, so it gives the centre view
	 * used for the gaze tests.
	 */
	protected void positionCameraByPathMono(double t) {
		
		pointEye = Cameras.getPath().getCameraSpline().getCurrentPoint(t);
		distanceComparator.setX(pointEye.x);
		distanceComparator.setY(pointEye.y);
		Matrix.setLookAtM(mVMatrix, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1);
		
		//pitch
		rotateMatrix(mVMatrix, 0, orientationVector.x, 1, 0, 0);
		//roll
		rotateMatrix(mVMatrix, 0, orientationVector.y, 0, 1, 0);
		//azimuth
		rotateMatrix(mVMatrix, 0, orientationVector.z, 0, 0, 1);
		
		Matrix.translateM(mVMatrix, 0, -pointEye.x, -pointEye.y, -pointEye.z);
	}

	@Override
	public void initPreferences(SharedPreferences prefs) {
		// setSpeed here also goes through this class's override, so the walk timer follows the
		// stored speed.
		setAutoRotate(VRVillagePrefs.getAutoRotate(prefs));
		
		setSpeed(VRVillagePrefs.getSpeed(prefs));

		setRotation(VRVillagePrefs.getRotate(prefs));

		setScene(VRVillagePrefs.getScene(prefs));
		setCameraMode(VRVillagePrefs.getCameraMode(prefs));

		setCharacters (VRVillagePrefs.getCharacters(prefs));
		setInsects (VRVillagePrefs.getInsects(prefs));

		setSeason(VRVillagePrefs.getSeason(prefs));
		
	}
	
	@Override
	public void resume() {
		
		// refresh textures on resume
		setResetScene(true);
		
		super.resume();
	}
	
	@Override
	protected void refreshScene() {
		// Scene-dependent textures are unloaded before reloading so their old GL ids are released.
		// Grass and ground are loaded with 9 mipmap levels.
		super.refreshScene();
		
		// delete existing textures
		unloadTexture(diffuseRoofID);
		unloadTexture(diffuseGrass);
		unloadTexture(diffuseGround);

		unloadTexture(alphaVegetationID);
		
		unloadTexture(mRocksLightmapID);
		
		// reload textures
		diffuseRoofID = getGLLoader().loadETC1Texture(getRoofTexture());
		diffuseGrass = getGLLoader().loadETC1TextureWithMipmaps(getGrassTexture(), 9);
		diffuseGround = getGLLoader().loadETC1TextureWithMipmaps(getGroundTexture(), 9);
		
		alphaVegetationID = getGLLoader().loadETC1Texture(getVegetationAlphaTexture(), false);
		
		// Must match the path used in loadGLData so the rocks pick up the lightmap for the new
		// scene.
		mRocksLightmapID = getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/lightmap_rocks_" + getScene().getName() + ".png", false, false, false);
	}
	
	@Override
	protected void updateTimers(long rotatingTimerLifetime, long framesDelta) {
		
		// The walk timer advances only in Walking mode; the base timers are updated afterwards in
		// every mode.
		if (cameraMode == CameraMode.Walking) {
			timerWalk.iterate(rotatingTimerLifetime, framesDelta);

			boolean isColliding = false;
			// Ten spline and phase pairs are checked: splines 1 and 3 at offsets 0, 0.33 and 0.67,
			// and splines 2 and 4 at 0 and 0.5. Checking stops at the first hit, so
			// distanceToHuman comes from that character.
			isColliding |= isCollidingWithHuman(Cameras.getSplineWalking1(), splineTimer1);

			if (!isColliding) {
				isColliding |= isCollidingWithHuman(Cameras.getSplineWalking1(), splineTimer1 + 0.33f);
			}
			if (!isColliding) {
				isColliding |= isCollidingWithHuman(Cameras.getSplineWalking2(), splineTimer2);
			}
			if (!isColliding) {
				isColliding |= isCollidingWithHuman(Cameras.getSplineWalking3(), splineTimer3);
			}
			if (!isColliding) {
				isColliding |= isCollidingWithHuman(Cameras.getSplineWalking3(), splineTimer3 + 0.33f);
			}
			if (!isColliding) {
				isColliding |= isCollidingWithHuman(Cameras.getSplineWalking4(), splineTimer4);
			}
			if (!isColliding) {
				isColliding |= isCollidingWithHuman(Cameras.getSplineWalking2(), splineTimer2 + 0.5f);
			}
			if (!isColliding) {
				isColliding |= isCollidingWithHuman(Cameras.getSplineWalking4(), splineTimer4 + 0.5f);
			}
			if (!isColliding) {
				isColliding |= isCollidingWithHuman(Cameras.getSplineWalking1(), splineTimer1 + 0.67f);
			}
			if (!isColliding) {
				isColliding |= isCollidingWithHuman(Cameras.getSplineWalking3(), splineTimer3 + 0.67f);
			}

			
			if (isColliding) {
				
				// xPoint2 and yPoint2 reduce to the selected point, so motionAngle is the walking
				// direction from the current point to the target.
				float xPoint2 = currentNavigationPoint.getPosition().x + (selectedNavigationPoint.getPosition().x - currentNavigationPoint.getPosition().x);
				float yPoint2 = currentNavigationPoint.getPosition().y + (selectedNavigationPoint.getPosition().y - currentNavigationPoint.getPosition().y);

				double motionAngle = Math.atan2(yPoint2 - currentNavigationPoint.getPosition().y, xPoint2 - currentNavigationPoint.getPosition().x);
				
				// shift the camera sideways to walk around the character
				double angle = motionAngle + Math.PI / 2;
				float x = (float) Math.cos(angle);
				float y = (float) Math.sin(angle);

				// The shift is perpendicular to the walk, a quarter turn counterclockwise, and
				// grows as the character gets closer. Walking along +X with a character 42.4 away
				// shifts the eye about 7.6 along +Y.
				pointOffsetForWalkAround.x = (HUMAN_RADIUS - distanceToHuman) * x;
				pointOffsetForWalkAround.y = (HUMAN_RADIUS - distanceToHuman) * y;

			} else {
				// With no character close, the eye returns to the straight path; z is only ever
				// zeroed.
				pointOffsetForWalkAround.x = 0.0f;
				pointOffsetForWalkAround.y = 0.0f;
				pointOffsetForWalkAround.z = 0.0f;
			}

			// Arrival needs the timer to read exactly 1.0; the target becomes the current point
			// and the selection is cleared for the next gaze.
			if(timerWalk.getTimer() == 1.0f) {
				cameraMode = CameraMode.Navigation;
				currentNavigationPoint = selectedNavigationPoint;
				selectedNavigationPoint = null;
			}
		}
		super.updateTimers(rotatingTimerLifetime, framesDelta);
	}

	@Override
	public void onCardboardTrigger() {
		// In Navigation, a selected marker starts a walk; in Cinematic, only the menu responds; in
		// Walking, the trigger does nothing.
		if (cameraMode == CameraMode.Navigation) {
			if(selectedNavigationPoint != null) {
				timerWalk.reset();
				cameraMode = CameraMode.Walking;	
			}
			// Checked after the marker, so when both hold, the switch to Cinematic is requested
			// last.
			if(bLookingAtBottomMenu) {
				setCameraMode(CameraMode.Cinematic);
			}
		} else {
			if (cameraMode == CameraMode.Cinematic && bLookingAtBottomMenu) {
				setCameraMode(CameraMode.Navigation);
			}
		}
	}
	
	@Override
	public boolean shouldProvideVibrateFeedback() {
		// Returns true exactly when onCardboardTrigger would act on the current mode and gaze
		// state.
		if (cameraMode == CameraMode.Navigation)
			return bLookingAtBottomMenu || selectedNavigationPoint != null;
		else if (cameraMode == CameraMode.Walking)
			return false;
		else if (cameraMode == CameraMode.Cinematic)
			return bLookingAtBottomMenu;
		else
			return false;
	}
	
	protected boolean isCollidingWithHuman(Spline3D spline, float splineTimer) {
		boolean isColliding = false;
		// The phase wraps into [0, 1), so 0.8 plus an offset of 0.33 becomes about 0.13 on the
		// spline.
		double splinePosition = splineTimer % 1.0f;
		
		float diffX = pointEye.x - spline.getCurrentPoint(splinePosition).x;
		float diffY = pointEye.y - spline.getCurrentPoint(splinePosition).y;
		// Only x and y are compared, so height differences never prevent a hit. An offset of (30,
		// 30) gives 1800, which is below 2500, and a distance of about 42.4; an offset of (30, 40)
		// gives exactly 2500 and is not a hit.
		float diffSquare = diffX * diffX + diffY * diffY;
		if(diffSquare < HUMAN_RADIUS_SQUARE) {
			distanceToHuman = (float) Math.sqrt(diffSquare);
			isColliding = true;
		}
		
		return isColliding;
	}
}
