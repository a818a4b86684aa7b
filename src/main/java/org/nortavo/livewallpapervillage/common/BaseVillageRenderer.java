/*
 * Renders an animated 3D village with OpenGL ES. loadGLData fetches textures, keyframe animations
 * and models. Each onDrawFrame then advances the yaw impulse and all wrapping timers, reloads or
 * switches the scene preset if flagged, positions the camera and draws in a fixed order: opaque
 * lightmapped buildings, alpha-tested foliage, terrain, sky, walking characters, insects, then
 * additive smoke. House, roof, tree and foliage models carry their lightmap handle and channel in
 * HouseParams arrays, and texture reloads rewrite those entries by handle value. The helpers that
 * build a model matrix all overwrite the shared mMVPMatrix, which the culling test and
 * calcDistanceToScreenCenter also read.
 */
package org.nortavo.livewallpapervillage.common;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31Ext;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulips.common.AnimationContainer;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.CameraPosition;
import org.nortavo.livewallpapertulips.common.DummyShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.GLLoader;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.IntersectionsUtil;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.RotatingTimer;
import org.nortavo.livewallpapertulips.common.Spline3D;
import org.nortavo.livewallpapervillage.common.shaders.AlphaColoredShader;
import org.nortavo.livewallpapervillage.common.shaders.ColorShader;
import org.nortavo.livewallpapervillage.common.shaders.DiffuseColoredShader;
import org.nortavo.livewallpapervillage.common.shaders.DiffuseShader;
import org.nortavo.livewallpapervillage.common.shaders.EdgeShader;
import org.nortavo.livewallpapervillage.common.shaders.ExternalATShader;
import org.nortavo.livewallpapervillage.common.shaders.FastBlurShader;
import org.nortavo.livewallpapervillage.common.shaders.FilmDirtShader;
import org.nortavo.livewallpapervillage.common.shaders.FireflyShader;
import org.nortavo.livewallpapervillage.common.shaders.IDOFShader;
import org.nortavo.livewallpapervillage.common.shaders.IDiffuseScaledLMShader;
import org.nortavo.livewallpapervillage.common.shaders.IDiffuseShader;
import org.nortavo.livewallpapervillage.common.shaders.INormalShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRAlphaAnimatedDOFShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRAlphaAnimatedShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRAlphaDOFShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRAlphaShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRDOFShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRInstancedTestShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRTerrainDOFShader;
import org.nortavo.livewallpapervillage.common.shaders.LMHDRTerrainShader;
import org.nortavo.livewallpapervillage.common.shaders.LMShader;
import org.nortavo.livewallpapervillage.common.shaders.PointSpriteScaledColoredShader;
import org.nortavo.livewallpapervillage.common.shaders.PointSpriteShader;
import org.nortavo.livewallpapervillage.common.shaders.SmokeShader;
import org.nortavo.livewallpapervillage.common.shaders.SphericalMapLMShader;
import org.nortavo.livewallpapervillage.common.shaders.StoneShader;
import org.nortavo.livewallpapervillage.common.shaders.TerrainShader;
import org.nortavo.livewallpapervillage.common.shaders.VertexVignetteShader;

/**
 * Builds on BaseRenderer. This class uses, but does not declare, the inherited fields: mVMatrix,
 * mProjMatrix, mMMatrix, mMVPMatrix, mOrthoMatrix, lastFrameTime, angleYaw, anglePitch,
 * screenWidth and screenHeight. It fills the view and projection matrices each frame before any
 * draw reads them.
 */
public class BaseVillageRenderer extends BaseRenderer {

    //shaders
    protected DiffuseShader shaderDiffuse;
    /**
     * Shader programs are created in createShaders and made current with use() right before each
     * pass. The pass then sets its own uniforms and texture units, so uniform values never carry
     * over between programs.
     */
    protected DiffuseColoredShader shaderDiffuseColored;
    protected AlphaColoredShader shaderAlphaColored;
    private ColorShader shaderColor;
    private EdgeShader shaderEdge;
    private ExternalATShader shaderExternalAT;
    private LMShader shaderLM;
    /**
     * In drawSceneObjects the LMHDR programs read the diffuse map on unit 0, the lightmap on unit
     * 1 and the gradient on unit 2. An integer uniform picks the lightmap channel. The alpha
     * programs add an alpha map on unit 3, and the terrain program moves the lightmap to unit 3.
     */
    protected LMHDRShader shaderLMHDR;
    protected LMHDRAlphaShader shaderLMHDRAlpha;
    private LMHDRAlphaAnimatedShader shaderLMHDRAlphaAnimated;
    private LMHDRTerrainShader shaderLMHDRTerrain;
    private LMHDRInstancedTestShader shaderLMHDRInstanced;
    private FireflyShader shaderFirefly;
    protected PointSpriteShader shaderPointSprite;
    private PointSpriteScaledColoredShader shaderPointSpriteScaledColored;
    private FastBlurShader shaderFastBlur;
    private SmokeShader shaderSmoke;
    private VertexVignetteShader shaderVertexVignette;
    private FilmDirtShader shaderFilmDirt;
    private TerrainShader shaderTerrain;

    //DOF shaders
    protected LMHDRDOFShader shaderLMHDRDOF;
    /**
     * When its bDOF argument is set, drawSceneObjectsWithDOF swaps these in for the plain opaque,
     * animated-tree and terrain programs. prepareDOFShader binds a blur texture on unit 4 for
     * them.
     */
    protected LMHDRAlphaDOFShader shaderLMHDRAlphaDOF;
    private LMHDRAlphaAnimatedDOFShader shaderLMHDRAlphaAnimatedDOF;
    private LMHDRTerrainDOFShader shaderLMHDRTerrainDOF;

    //Textures
    protected int fireflyTexture;
    
    protected int diffuseID; //main diffuse
    protected int alphaVegetationID; //alpha texture for vegetation
    protected int diffuseRoofID; //diffuse texture for roof
    protected int lmGradient; //current gradient map
    private int eyeFBTextureID;

    //lightmap textures
    private int lm1024;
    /**
     * GL handles of the two scene lightmaps. old1024 and old2048 keep the previous handles so
     * reassignTextures can find and replace them in every HouseParams entry after a reload.
     */
    private int lm2048;
    
    protected int diffuseGrass; //terrain grass
    protected int diffuseGround; //terrain ground

    private int[] dirtTextures;

    /**
     * Colour attachments of the two 256x256 bloom framebuffers. blurBloomHQ ping-pongs between
     * them, and the DOF programs sample mBloomVertTextureID.
     */
    private int mBloomTextureID;
    private int mBloomVertTextureID;
    private int mBloomFBWidth;
    private int mBloomFBHeight;

    private int framebufferHandle;
    private int depthbufferHandle;
    private int framebufferVertHandle;
    private int depthbufferVertHandle;

    /**
     * Size of one texel in the 256-wide bloom target: 1/256 = 0.00390625, set in initBloom.
     * blurBloomHQ halves it for the diagonal pass and multiplies it by texelOffsetCoeff in the
     * extra rounds.
     */
    private float m_fTexelOffset;

    private long memoryUsed;

    protected int diffuseArcher1;
    protected int diffuseArcher2;
    protected int diffuseArcher3;
    protected int diffuseArcher4;
    protected int diffuseWarrior1;
    protected int diffuseWarrior2;
    protected int diffuseWoman1;
    protected int diffuseWoman2;
    protected int diffuseWoman3;
    protected int diffuseWoman4;

    /**
     * Keyframe animations are created once: loadGLData skips any container that is already
     * non-null, so they survive scene reloads. Each frame drawSceneObjects calls animate with a
     * phase in 0..1, and the animated draw helpers read the resulting interleaved 5-float buffer.
     */
    private AnimationContainer animArcher;
    private AnimationContainer animWarrior;
    private AnimationContainer animButterfly;
    private AnimationContainer animWoman;
    private AnimationContainer[] animCircle;
    private AnimationContainer[] animCross;
    
    private int[] butterflyTex;
    private int[] butterflyAlphaTex;
    
    /**
     * Amplitudes of the bob added to each butterfly's spline point. The offsets are the sine and
     * cosine of the jump timer times these values, so each axis swings between -20 and +20 units
     * over one jump cycle.
     */
    private static final float BUTTERFLY_FLIGHT_WIDTH = 20.0f;
    private static final float BUTTERFLY_FLIGHT_HEIGHT = 20.0f;
    private static final float BUTTERFLY_SCALE = 0.08f;
    
    //bounding geometry shapes
    private FullModel fmSky;    
    /**
     * fmSky is drawn centred on the eye. fmTerrainBlended blends ground and grass textures.
     * fmRotating is drawn at a fixed world position, turning about X with the smoke timer.
     */
    private FullModel fmTerrainBlended;
    private FullModel fmRotating; //rotating part

    //houses
    private HouseParams[] housesParams;
    /**
     * Per-model draw records holding a model, a lightmap handle and a lightmap channel.
     * housesParams and roofsParams are re-sorted by distance every frame, so after the first sort
     * an index no longer matches the model file number. treesParams and alphaParams keep load
     * order.
     */
    private HouseParams[] roofsParams;
    private HouseParams[] treesParams;
    private HouseParams[] alphaParams;
    /**
     * The counts also fix the model file names: index i loads suffix "0" plus (i+1). With
     * NUM_HOUSES at 10, i=9 loads models/combined010 and models/roof010.
     */
    private static final int NUM_TREES = 7;
    private static final int NUM_HOUSES = 10;
	private static final int NUM_ALPHA = 7;

    //smoke objects
    private FullModel fmSmoke1;
    /**
     * The two smoke meshes share smokeTexID and the smoke program. They are drawn at heights 243.6
     * and 214.2 with additive blending.
     */
    private FullModel fmSmoke2;
    private int smokeTexID;
    
    protected FullModel fmFireflies1;
    private FullModel fmFireflies2;
    
    //control params
    private boolean bCharacters=true;
    /**
     * Feature toggles read during drawing. bCharacters gates the walking people and bInsects gates
     * both butterflies and fireflies. cameraMode picks the camera function and the FOV multiplier.
     */
    protected boolean bInsects=true;
    protected float speedMultiplier=1.0f;
    private boolean bShake; //shake effect
    private boolean bDirt;
    protected CameraMode cameraMode=CameraMode.Cinematic;
    private boolean bDOF=true;

    /**
     * Milliseconds per degree of yaw at an impulse of 1. angleYaw grows by dt/150*impulse, so 30
     * ms at the ROTATION_IMPULSE cap of 40 adds 8 degrees.
     */
    private static final float YAW_COEFF_NORMAL=150;
    private static final float ROTATION_IMPULSE=40;
    /**
     * Base impulse that changeSpeed scales by speedMultiplier and divides by autoRotationSpeed
     * before storing it in rotationImpulse.
     */
    private static final float CAMERA_ROTATION_IMPULSE=30;
    /**
     * Signed yaw velocity. changeSpeed sets it, and onDrawFrame decays it, snaps it to the idle
     * speed or zero, and caps its magnitude at ROTATION_IMPULSE.
     */
    private float rotationImpulse;

    private static final float SCALE_WOMAN=0.00023f;
    private static final float SCALE_MAN=0.2f;

    /**
     * Scratch vector for calcDistanceToScreenCenter, overwritten on every call.
     */
    private float[] point = new float[4];
    
    //timers
    protected double cameraRotationSpeed = 200000; // (smaller - faster)
    protected double fixedCameraRotationSpeed = 20000; // (smaller - faster)
    /**
     * Each timer below is a phase in [0,1) that advances by frame time divided by its speed in
     * milliseconds per cycle. This one wraps every 20 s, and each wrap makes updateRotations pick
     * a random fixed camera.
     */
    protected double fixedCameraRotationTimer = 0;
    protected double highlightRotationTimer = 0;
    protected double highlightRotationSpeed=8370;
    /**
     * Shared by the smoke shader's time uniform (timer*100) and the rotating model's X angle
     * (timer*360). At 10000 ms this is one cycle and one full turn every 10 s.
     */
    protected float smokeRotationTimer = 0;
    protected float smokeRotationSpeed = 10000;
    /**
     * shakeTimer wraps every 2 s, and each wrap draws a new random shakePhase in [0,1).
     */
    protected float shakeTimer = 0;
    protected float shakeSpeed = 2000;
    protected float shakeDuration=0.2f;
    protected float shakePhase=0.3f; //phase
    /**
     * Wraps every 80 s and drives the target jitter of the Fixed and Swipe cameras. That jitter is
     * a fixed sinusoid of this phase, not a random value.
     */
    protected float cameraShakeTimer = 0;
    protected float cameraShakeSpeed = 80000;
    protected static final float CAMERA_SHAKE_OFFSET=150;
    /**
     * windTimer cycles every 3 s and feeds the tree wave phase. animationTimer cycles every 2 s
     * and drives the shared character walk cycle.
     */
    protected float windTimer = 0; //for trees animation
    protected float windSpeed = 3000;
    protected float animationTimer = 0; //for humans animation
    protected float animationSpeed = 2000;
    protected float splineTimer1 = 0; //for humans animation
    /**
     * Field initialisers run in declaration order, so splineSpeed2 to splineSpeed4 are fixed at
     * construction from the initial 150000. The loops run about 108.2 s, 136.9 s and 143.0 s.
     * Changing splineSpeed1 later leaves them unchanged.
     */
    protected float splineSpeed1 = 150000;
    protected float splineSpeed2 = splineSpeed1*0.7210652f;
    protected float splineSpeed3 = splineSpeed1*0.91259813f;
    protected float splineSpeed4 = splineSpeed1*0.9532263f;
    protected float splineTimer2 = 0; //for humans animation
    protected float splineTimer3 = 0; //for humans animation
    protected float splineTimer4 = 0; //for humans animation
    
    protected float dirtTimer = 0;
    protected float dirtSpeed=50;
    
    /**
     * Camera eye in world space. positionCameraByPath replaces the reference, while the fixed and
     * swipe modes write its fields. The sky is centred on it and the smoke shader receives it as
     * the camera position.
     */
    protected Point3D pointEye = new Point3D();
    protected Point3D pointLookat = new Point3D();

	/**
	 * Preset used by the Fixed camera mode. It starts at the first preset and is replaced by a
	 * random one on each wrap of fixedCameraRotationTimer.
	 */
	private CameraPosition currentFixedCamera = Cameras.getCameraPositions()[0];
	private Random random;

    
    private float[] mInvMatrix = new float[16];
    
    /**
     * Receives the screen size in onSurfaceChanged.
     */
    private IntersectionsUtil intersectionsUtil;
    
    private float rotationSpeedPitch = 61100;

	/**
	 * Checked by onSurfaceCreated and initBloom, each of which clears the cache once and resets
	 * the flag.
	 */
	private Boolean bCleanUpCache = false;
    private Boolean bRotation = true;
    /**
     * autoRotationSpeed divides the idle impulse. At 1.0 the impulse is 1, which turns yaw by
     * dt/150 degrees per frame, about 6.7 degrees per second.
     */
    private boolean bAutoRotate = false;
    private float autoRotationSpeed=1.0f;
    private boolean bResetScene = false; //clean up scene
    
    /**
     * Point-sprite size for fireflies: the shorter screen side times FIREFLY_SPRITE_SIZE, computed
     * in onSurfaceChanged.
     */
    protected float fireflySpriteSize;
    public static final float FIREFLY_SPRITE_SIZE=0.06f;

    //vignette
    private float[] mQuadTriangles = {
            // X, Y, Z, U, V
            -1.0f, -1.0f, -5.0f, 0.f, 0.f,
            1.0f, -1.0f, -5.0f, 1.f, 0.f,
            -1.0f, 1.0f, -5.0f, 0.f, 1.f,
            1.0f, 1.0f, -5.0f, 1.f, 1.f,
    };

    /**
     * Direct, native-order copy of mQuadTriangles made in initBloom. mQuadTriangles holds four
     * X,Y,Z,U,V vertices in triangle-strip order, spanning -1..1 at z=-5. drawVignette and
     * drawBloom set this buffer's position to 0 and then 3 to point the two attributes at it, so
     * it must exist before either runs.
     */
    private FloatBuffer mTriangleVerticesVignette;
    
    private Point3D pointIntersection=new Point3D();
    
    protected static final float FIREFLY_SCALE=2.0f;
	private float[] tempVector = new float[4];
    
    /**
     * Orders housesParams and roofsParams by distance. Its X and Y are updated only by
     * positionCameraByPath, so only the Cinematic mode moves its reference point.
     */
    protected DistanceComparator distanceComparator;
    
    private Time time;
    
    /**
     * 3x3 matrix uploaded unchanged to the animated tree program every frame. The transpose flag
     * is false, so the array is read column-major.
     */
    private float[] animMatrixTree;
    
    //FOV
    protected static final float FOV_NORMAL=1.0f;
    /**
     * Multipliers on the base field of view in setCameraFOV. Fixed and Cinematic use 1.0 and the
     * swipe modes use 0.7, so a landscape 55 degrees becomes 38.5 in a swipe mode.
     */
    protected static final float FOV_NARROW=0.7f;
	private boolean bTap=false;
	private float tapX;
	private float tapY;
	
    private int currentDirtNum=0; //current dirty texture

	private float dirtU=1;
	private float dirtV=1;
	private float dirtX=0;
	private float dirtY=0;
    
    private boolean bBlurredOnly=false;
    
    private VisualQuality visualQuality=VisualQuality.Low;
    
	/**
	 * Frame pacing: a frame that starts within 33 ms of the previous one sleeps for the rest of
	 * that gap, with the sleep capped at 300 ms.
	 */
	private long MAX_FRAME_TIME=33;
	private long MAX_SLEEP_TIME=300;

	/**
	 * Index into Scenes.getScenes(). The constructor sets 1, and setScene or updateTimeOfDay
	 * change it. drawInsects shows butterflies only for 3 and fireflies only for 0.
	 */
	private int currentScene=0;
	/**
	 * bDynamicScene makes prepareDrawObjects follow the clock through updateTimeOfDay.
	 * bReloadScene triggers one refreshScene on the next frame and is then cleared.
	 */
	private Boolean bDynamicScene=false;
	private Boolean bReloadScene=false;

	private float[] pointVector = new float[4];
	/**
	 * Eight homogeneous bounding-box corners shared by both isModelCulled overloads. They are
	 * overwritten in place by the projection, so the array holds clip coordinates after each call.
	 */
	private float[][] pointsBB = new float[8][4]; //needed for frustum culling
	
	/**
	 * Both are -1 until the first load. That first pass calls assignTextures rather than
	 * reassignTextures, so the -1 is never searched for.
	 */
	private int old2048=-1;
	private int old1024=-1;
	
	/**
	 * Butterfly flight, jump and wing timers plus firefly rotation. They are advanced together in
	 * updateTimers, and drawing reads them through getTimer.
	 */
	protected RotatingTimer timerButterflyFlight;
	protected RotatingTimer timerButterflyJump;
	protected RotatingTimer timerButterflyAnimation;
	protected RotatingTimer timerFireflyRotation;
	/**
	 * Model matrix used only by prepareCullingMatrix and the single-argument isModelCulled. It is
	 * built by fillMatrices during loadGLData, so culling needs a completed load.
	 */
	private float[] houseMatrix; //needed for culling check
	private float[][] houseMatrices;
	/**
	 * Start of the fps measuring window, reset in onSurfaceChanged and again after 50 minutes in
	 * prepareDrawObjects.
	 */
	private long startTimeMillis;
	
	/**
	 * Sets BaseRenderer defaults (y offset, debug off, a 35 fps cap, pitch 0, tilt on, vignette
	 * off) and creates helper objects. No GL calls happen here: textures, models and programs come
	 * later from loadGLData and createShaders.
	 */
	public BaseVillageRenderer(Context context, IWallpaper wallpaper) {
		super(context, wallpaper);
		random = new Random();
		intersectionsUtil = new IntersectionsUtil();
		yOffset = 0.5f;
		bDebug = false;
		maxFPS = 35L;
		anglePitch = 0.0f;
		bTilt = true;
		bVignette = false;
		distanceComparator = new DistanceComparator();
		time = new Time();
		currentScene = 1;
		// Nine values for the tree program's mat3 uniform, passed as-is each frame.
		animMatrixTree = new float[] {1.25f, 0.0f, 0.0f, 0.0f, 2.5f, 0.0f, -0.3375f, -1.5f, 1.0f};
		// RotatingTimer instances for wing flapping, flight along the splines, the bobbing jump
		// and firefly cluster rotation.
		timerButterflyAnimation = new RotatingTimer(300.0f);
		timerButterflyFlight = new RotatingTimer(10000.0f);
		timerButterflyJump = new RotatingTimer(4000.0f);
		timerFireflyRotation = new RotatingTimer(5000.0f);
	}
	
	@Override
	protected void clearCache() {
        super.clearCache();
        System.gc(); //manual prompt to execute garbage collection to force memory free
    }

    public void setAutoRotate(boolean bAutoRotate) { //idle rotation
        this.bAutoRotate=bAutoRotate;
    }

    public void setSpeed(float speedMultiplier) { //speed multiplier
        this.speedMultiplier=speedMultiplier;
    }

    public void setRotation(Boolean bRotation) {  //touch rotation
        this.bRotation=bRotation;
    }


    /**
     * Sets both flags. bReloadScene makes prepareDrawObjects call refreshScene on the next frame.
     * bResetScene stays set until the next loadGLData, which clears the cache before loading.
     */
    public void setResetScene(boolean bResetScene) { //arm the flag to reset scene
        this.bResetScene=bResetScene;
    	bReloadScene=bResetScene; //reload on next frame
    }

    public void tapScreenUp(float tapX, float tapY) {
    	bTap=true;
    	this.tapX=tapX;
    	this.tapY=tapY;
    }


    /**
     * Points position and UV at the bound array buffer for a 5-float layout: 20-byte stride,
     * position at byte 0, UV at byte 12. A VBO must be bound first because the int arguments are
     * byte offsets into it.
     */
    protected void setAttribsIDiffuseVT(IDiffuseShader shader) {
        final int stride = (3+2) * 4;
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, stride, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, stride, 12);
    }  
    
    /**
     * Handles the 8-float position/UV/normal layout with a 32-byte stride, but enables only
     * position and UV. The normal at byte 20 is stepped over by the stride and never read.
     */
    protected void setAttribsIDiffuseVTN(IDiffuseShader shader) {
        final int stride = (3+2+3) * 4;
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, stride, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, stride, 12);
    }   

    /**
     * StoneShader version of the 8-float layout that also enables the normal at byte 20.
     */
    protected void setAttribsIDiffuseVTN(StoneShader shader) {
        final int stride = (3+2+3) * 4;
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_Normal());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, stride, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, stride, 12);
        GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, stride, 20);
    }    
    
    /**
     * Same 32-byte position/UV/normal mapping for any INormalShader.
     */
    protected void setAttribsINormalVTN(INormalShader shader) {
        final int stride = (3+2+3) * 4;
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_Normal());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, stride, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, stride, 12);
        GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, stride, 20);
    }    

    /**
     * 10-float layout with a 40-byte stride: position at 0, UV0 at 12, UV1 at 20 and normal at 28.
     */
    protected void setAttribsCoin(SphericalMapLMShader shader) {
        final int stride = (3+2+2+3) * 4;
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(shader.getRm_Normal());
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, stride, 0);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, stride, 12);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, stride, 20);
        GLES20.glVertexAttribPointer(shader.getRm_Normal(), 3, GLES20.GL_FLOAT, false, stride, 28);
    }
    
    /*
     * Prepare m_vp matrix for culling tests.
     */
    private void prepareCullingMatrix() {
    	// Leaves P*V*houseMatrix in the shared mMVPMatrix. Any draw helper called afterwards
    	// overwrites it, so the single-argument isModelCulled recomputes it on every call.
    	Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, houseMatrix, 0);
    	Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
    }

    /*
     * Check if the model is entirely out of view windows
     */
    private boolean isModelCulled(FullModel model,float[] modelMatrix) {
    	// Writes the eight corners of the model's axis-aligned bounding box as points with w=1,
    	// one per min/max combination of x, y and z. loadDataBoundingBox must have filled the
    	// model's bounds first.
    	pointsBB[0][0] = model.getPointBoundingMin().x;
    	pointsBB[0][1] = model.getPointBoundingMin().y;
    	pointsBB[0][2] = model.getPointBoundingMin().z;
    	pointsBB[0][3] = 1;
    	pointsBB[1][0] = model.getPointBoundingMin().x;
    	pointsBB[1][1] = model.getPointBoundingMax().y;
    	pointsBB[1][2] = model.getPointBoundingMin().z;
    	pointsBB[1][3] = 1;
    	pointsBB[2][0] = model.getPointBoundingMin().x;
    	pointsBB[2][1] = model.getPointBoundingMax().y;
    	pointsBB[2][2] = model.getPointBoundingMax().z;
    	pointsBB[2][3] = 1;
    	pointsBB[3][0] = model.getPointBoundingMin().x;
    	pointsBB[3][1] = model.getPointBoundingMin().y;
    	pointsBB[3][2] = model.getPointBoundingMax().z;
    	pointsBB[3][3] = 1;
    	pointsBB[4][0] = model.getPointBoundingMax().x;
    	pointsBB[4][1] = model.getPointBoundingMin().y;
    	pointsBB[4][2] = model.getPointBoundingMin().z;
    	pointsBB[4][3] = 1;
    	pointsBB[5][0] = model.getPointBoundingMax().x;
    	pointsBB[5][1] = model.getPointBoundingMax().y;
    	pointsBB[5][2] = model.getPointBoundingMin().z;
    	pointsBB[5][3] = 1;
    	pointsBB[6][0] = model.getPointBoundingMax().x;
    	pointsBB[6][1] = model.getPointBoundingMax().y;
    	pointsBB[6][2] = model.getPointBoundingMax().z;
    	pointsBB[6][3] = 1;
    	pointsBB[7][0] = model.getPointBoundingMax().x;
    	pointsBB[7][1] = model.getPointBoundingMin().y;
    	pointsBB[7][2] = model.getPointBoundingMax().z;
    	pointsBB[7][3] = 1;

    	// Uses the caller's model matrix instead of houseMatrix, and leaves P*V*modelMatrix in
    	// mMVPMatrix.
    	Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, modelMatrix, 0);
    	Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);

    	for (int i=0; i<8; i++) {
    	   Matrix.multiplyMV(pointsBB[i], 0, mMVPMatrix, 0, pointsBB[i], 0);
    	}
    	
    	// A plane rejects the box only when all eight corners lie outside it. For example, a
    	// corner at clip x=-3 with w=2 is left of the frustum since -3 < -2, but one corner inside
    	// keeps the model. Each loop breaks at the first corner that fails.
    	boolean bCulled=true;
    	
    	//near plane culling
    	for (int i=0; i<8; i++) {
       		// Near test: every corner must have a clip z below 0.
       		bCulled = bCulled && (0.0f>pointsBB[i][2]);
       		if (!bCulled) break;
    	}

    	if (bCulled) return bCulled;

    	//left plane culling
    	bCulled=true;
    	for (int i=0; i<8; i++) {
       		bCulled = bCulled && (pointsBB[i][0]<-pointsBB[i][3]);
       		if (!bCulled) break;
    	}
    	
    	if (bCulled) return bCulled;

    	//right plane culling
    	bCulled=true;
    	for (int i=0; i<8; i++) {
       		bCulled = bCulled && (pointsBB[i][0]>pointsBB[i][3]);
       		if (!bCulled) break;
    	}
    	
    	if (bCulled) return bCulled;
    	
    	//top plane culling
    	bCulled=true;
    	for (int i=0; i<8; i++) {
       		bCulled = bCulled && (pointsBB[i][1]<-pointsBB[i][3]);
       		if (!bCulled) break;
    	}
    	
    	if (bCulled) return bCulled;
    	
    	//bottom plane culling
    	bCulled=true;
    	for (int i=0; i<8; i++) {
       		bCulled = bCulled && (pointsBB[i][1]>pointsBB[i][3]);
       		if (!bCulled) break;
    	}
		
    	// Only near, left, right, top and bottom are tested, so a box lying entirely beyond the
    	// far plane is reported as visible.
    	return bCulled;
	}
    
    /*
     * Check if the model is entirely out of view windows
     */
    private boolean isModelCulled(FullModel model) {
    	// Same five-plane test with houseMatrix as the model matrix, so bounds are tested as
    	// stored in the model. Every house, roof, tree and foliage model goes through this, and
    	// they are all drawn at the origin with zero rotation and unit scale.
    	pointsBB[0][0] = model.getPointBoundingMin().x;
    	pointsBB[0][1] = model.getPointBoundingMin().y;
    	pointsBB[0][2] = model.getPointBoundingMin().z;
    	pointsBB[0][3] = 1;
    	pointsBB[1][0] = model.getPointBoundingMin().x;
    	pointsBB[1][1] = model.getPointBoundingMax().y;
    	pointsBB[1][2] = model.getPointBoundingMin().z;
    	pointsBB[1][3] = 1;
    	pointsBB[2][0] = model.getPointBoundingMin().x;
    	pointsBB[2][1] = model.getPointBoundingMax().y;
    	pointsBB[2][2] = model.getPointBoundingMax().z;
    	pointsBB[2][3] = 1;
    	pointsBB[3][0] = model.getPointBoundingMin().x;
    	pointsBB[3][1] = model.getPointBoundingMin().y;
    	pointsBB[3][2] = model.getPointBoundingMax().z;
    	pointsBB[3][3] = 1;
    	pointsBB[4][0] = model.getPointBoundingMax().x;
    	pointsBB[4][1] = model.getPointBoundingMin().y;
    	pointsBB[4][2] = model.getPointBoundingMin().z;
    	pointsBB[4][3] = 1;
    	pointsBB[5][0] = model.getPointBoundingMax().x;
    	pointsBB[5][1] = model.getPointBoundingMax().y;
    	pointsBB[5][2] = model.getPointBoundingMin().z;
    	pointsBB[5][3] = 1;
    	pointsBB[6][0] = model.getPointBoundingMax().x;
    	pointsBB[6][1] = model.getPointBoundingMax().y;
    	pointsBB[6][2] = model.getPointBoundingMax().z;
    	pointsBB[6][3] = 1;
    	pointsBB[7][0] = model.getPointBoundingMax().x;
    	pointsBB[7][1] = model.getPointBoundingMin().y;
    	pointsBB[7][2] = model.getPointBoundingMax().z;
    	pointsBB[7][3] = 1;

    	// Recomputes mMVPMatrix here because the previous model's draw call has overwritten it
    	// since the last test.
    	prepareCullingMatrix();
    	for (int i=0; i<8; i++) {
    	   Matrix.multiplyMV(pointsBB[i], 0, mMVPMatrix, 0, pointsBB[i], 0);
    	}
    	
    	boolean bCulled=true;
    	
    	//near clip
    	for (int i=0; i<8; i++) {
       		bCulled = bCulled && (0.0f>pointsBB[i][2]);
       		if (!bCulled) break;
    	}

    	if (bCulled) return bCulled;
    	
    	//left clip
    	bCulled=true;
    	for (int i=0; i<8; i++) {
       		bCulled = bCulled && (pointsBB[i][0]<-pointsBB[i][3]);
       		if (!bCulled) break;
    	}
    	
    	if (bCulled) return bCulled;

    	//right clip
    	bCulled=true;
    	for (int i=0; i<8; i++) {
       		bCulled = bCulled && (pointsBB[i][0]>pointsBB[i][3]);
       		if (!bCulled) break;
    	}
    	
    	if (bCulled) return bCulled;
    	
    	//top clip
    	bCulled=true;
    	for (int i=0; i<8; i++) {
       		bCulled = bCulled && (pointsBB[i][1]<-pointsBB[i][3]);
       		if (!bCulled) break;
    	}
    	
    	if (bCulled) return bCulled;
    	
    	//bottom clip
    	bCulled=true;
    	for (int i=0; i<8; i++) {
       		bCulled = bCulled && (pointsBB[i][1]>pointsBB[i][3]);
       		if (!bCulled) break;
    	}
		
    	return bCulled;
	}
    
    /**
     * Single-point versions of the plane tests in clip coordinates: left x < -w, right x > w, top
     * y < -w, bottom y > w and near z < 0.
     */
    private boolean isCulledByLeftClippingPlane(float[] point) {
		return (-point[3]>point[0]);
	}

    private boolean isCulledByRightClippingPlane(float[] point) {
		return (point[0]>point[3]);
	}

    private boolean isCulledByTopClippingPlane(float[] point) {
		return (-point[3]>point[1]);
	}

    private boolean isCulledByBottomClippingPlane(float[] point) {
		return (point[1]>point[3]);
	}

    private boolean isCulledByNearClippingPlane(float[] point) {
		return (0>point[2]);
	}

	/**
	 * Loads GPU data for the current scene preset. It can run more than once: animations and the
	 * HouseParams arrays are created only when null, while textures, model buffers and bounding
	 * boxes are fetched on every call.
	 */
	@Override
	protected void loadGLData() {
        // memoryUsed is only added to the loader's own count in the debug log line.
        memoryUsed=0;
        long startTime=getSystemTime();

        // bResetScene is consumed here, so clearing happens before any texture of this load is
        // requested.
        if (bResetScene) {
        	clearCache();
        	bResetScene=false;
        }

        //load insects textures
        fireflyTexture=getGLLoader().loadETC1Texture("textures/insects/firefly.pkm");
        
        // Five diffuse/alpha pairs. drawInsects indexes them with i % 5, so any number of
        // butterfly splines reuses these textures.
        butterflyTex = new int[5];
        butterflyAlphaTex = new int[5];
        
        butterflyTex[0] = getGLLoader().loadETC1Texture("textures/insects/butterfly-blue-diffuse.pkm");
        butterflyAlphaTex[0] = getGLLoader().loadETC1Texture("textures/insects/butterfly-blue-alpha.pkm");
        butterflyTex[1] = getGLLoader().loadETC1Texture("textures/insects/butterfly-eye-diffuse.pkm");
        butterflyAlphaTex[1] = getGLLoader().loadETC1Texture("textures/insects/butterfly-eye-alpha.pkm");
        butterflyTex[2] = getGLLoader().loadETC1Texture("textures/insects/butterfly-orange-diffuse.pkm");
        butterflyAlphaTex[2] = getGLLoader().loadETC1Texture("textures/insects/butterfly-orange-alpha.pkm");
        butterflyTex[3] = getGLLoader().loadETC1Texture("textures/insects/butterfly-striped-diffuse.pkm");
        butterflyAlphaTex[3] = getGLLoader().loadETC1Texture("textures/insects/butterfly-striped-alpha.pkm");
        butterflyTex[4] = getGLLoader().loadETC1Texture("textures/insects/butterfly-yellow-diffuse.pkm");
        butterflyAlphaTex[4] = getGLLoader().loadETC1Texture("textures/insects/butterfly-yellow-alpha.pkm");

        // Lightmap file names come from the scene preset. The PNGs are loaded non-premultiplied,
        // so alpha does not scale the colour channels that the channel uniform later picks from.
        lm2048=getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/" + getLightmap2048() + ".png", false, false, false);
        lm1024=getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/" + getLightmap1024() + ".png", false, false, false);

        if (bDebug) Log.d(TAG, ":" + (getSystemTime()-startTime) + " ms.");

		// The vegetation alpha map is shared by the animated tree and static foliage passes on
		// unit 3.
		alphaVegetationID=getGLLoader().loadETC1Texture(getVegetationAlphaTexture(), false);
		
        diffuseID=getGLLoader().loadETC1Texture("textures/" + getDiffuseTexture() + ".pkm");
        diffuseRoofID=getGLLoader().loadETC1Texture(getRoofTexture());
        // Ground and grass are the two terrain layers, loaded with 9 mipmap levels from ETC1 data.
        diffuseGrass=getGLLoader().loadETC1TextureWithMipmaps(getGrassTexture(), 9);
        diffuseGround=getGLLoader().loadETC1TextureWithMipmaps(getGroundTexture(), 9);

		diffuseArcher1=getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer256"));
		diffuseArcher2=getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer_blue"));
		diffuseArcher3=getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer_gray"));
		diffuseArcher4=getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/archer_red"));
		diffuseWarrior1=getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/warrior"));
		diffuseWarrior2=getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/warrior_green"));

		diffuseWoman1=getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman"));
		diffuseWoman2=getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman_green"));
		diffuseWoman3=getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman_brown"));
		diffuseWoman4=getGLLoader().loadETC1Texture(getCharacterTextureName("textures/characters/woman_blue"));

		// The null checks keep keyframe data across repeated loadGLData calls. Only the first call
		// reads the anims folders.
		if (animArcher==null) {
			animArcher=new AnimationContainer();
			animArcher.loadKeyframes(mContext, false, "anims/archer", 8, true);
		}
		if (animWarrior==null) {
			animWarrior=new AnimationContainer();
			animWarrior.loadKeyframes(mContext, false, "anims/warrior", 8, true);
		}
		if (animButterfly==null) {
			animButterfly=new AnimationContainer();
			animButterfly.loadKeyframes(mContext, false, "anims/butterfly", 9, true);
		}
		
		if (animWoman==null) {
			animWoman=new AnimationContainer();
			animWoman.loadKeyframes(mContext, false, "anims/woman", 8, true);
		}
		
        // Gradient map of the current preset, bound on unit 2 by every LMHDR pass.
        lmGradient=getGLLoader().loadTextureNonPremultiplied("textures/gradients/" + getScene().getGradientMap()+ ".png", true);

        
        // First load creates the records and assigns lightmaps by the fixed table. Later loads
        // keep the records and only swap the stored lightmap handles from the previous load to the
        // new ones.
        if (housesParams==null) {
        	//first loading - create new params for bounding meshes
        	housesParams = new HouseParams[NUM_HOUSES];
        	roofsParams = new HouseParams[NUM_HOUSES];
        	for (int i=0; i<NUM_HOUSES; i++) {
        		housesParams[i] = new HouseParams();
        		roofsParams[i] = new HouseParams();
        	}

        	treesParams = new HouseParams[NUM_TREES];
        	for (int i=0; i<NUM_TREES; i++) {
        		treesParams[i] = new HouseParams();
        	}
        	
        	alphaParams = new HouseParams[NUM_ALPHA];
        	for (int i=0; i<NUM_ALPHA; i++) {
        		alphaParams[i] = new HouseParams();
        	}

        	assignTextures();
        } else {
        	//only exchange textures
            reassignTextures(old1024, lm1024);
            reassignTextures(old2048, lm2048);
        }
        // Remember this load's handles so the next reload or refreshScene can find them in the
        // records.
        old2048=lm2048;
        old1024=lm1024;
        
        // Each record's current model is passed to loadModel and the returned one stored. The
        // bounding box is loaded right after, because isModelCulled reads it on the first frame.
        for (int i=0; i<NUM_HOUSES; i++) {
        	housesParams[i].setModel(FullModel.loadModel(housesParams[i].getModel(),mWallpaper.getContext(), "models/combined0"+(i+1)));
        	housesParams[i].getModel().loadDataBoundingBox(mWallpaper.getContext());
        }
        
        for (int i=0; i<NUM_HOUSES; i++) {
        	roofsParams[i].setModel(FullModel.loadModel(roofsParams[i].getModel(),mWallpaper.getContext(), "models/roof0"+(i+1)));
        	roofsParams[i].getModel().loadDataBoundingBox(mWallpaper.getContext());
        }

        
        for (int i=0; i<NUM_TREES; i++) {
        	treesParams[i].setModel(FullModel.loadModel(treesParams[i].getModel(),mWallpaper.getContext(), "models/tree0"+(i+1)));
        	treesParams[i].getModel().loadDataBoundingBox(mWallpaper.getContext());
        }
        
        for (int i=0; i<NUM_ALPHA; i++) {
        	alphaParams[i].setModel(FullModel.loadModel(alphaParams[i].getModel(),mWallpaper.getContext(), "models/alpha0"+(i+1)));
        	alphaParams[i].getModel().loadDataBoundingBox(mWallpaper.getContext());
        }
        

        // Terrain and sky are plain fields, not HouseParams, and are never culled.
        fmTerrainBlended = FullModel.loadModel(fmTerrainBlended, mWallpaper.getContext(), "models/terrain-vttr");
        
        fmSky=FullModel.loadModel(fmSky,mWallpaper.getContext(), "models/sky");
        
        // Sky texture format chosen by capability, first match wins. ASTC 8x8 at 1024x512 when
        // bAEP is set, otherwise ETC2 RGB on ES 3, otherwise PVRTC 2bpp when bPVRTC is set,
        // otherwise a PNG with a _small suffix. refreshScene repeats this same chain.
        if (bAEP) {
        	fmSky.setDiffuseID(getGLLoader().loadASTCTexture("textures/sky/astc/" + getScene().getSkyTexture() + ".astc", GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x8_KHR,1024,512));
        } else if (isES3()) {
        	fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/sky/etc2/" + getScene().getSkyTexture() + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2, false, false));
        } else if (bPVRTC) {
        	fmSky.setDiffuseID(getGLLoader().loadPVRTCTexture("textures/sky/pvrtc/" + getScene().getSkyTexture() + ".pvr",
                    GLLoader.GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG));
        	
        } else {
        	fmSky.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/sky/" + getScene().getSkyTexture() + "_small.png", false, false, false));
        }
        
        
        fmSmoke1=FullModel.loadModel(fmSmoke1,mWallpaper.getContext(), "models/smoke1");
        fmSmoke2=FullModel.loadModel(fmSmoke2,mWallpaper.getContext(), "models/smoke2");
        smokeTexID=getGLLoader().loadETC1Texture("textures/smoke.pkm");

        fmRotating = FullModel.loadModel(fmRotating, mWallpaper.getContext(), "models/rotating");
        
        fmFireflies1=FullModel.loadModel(fmFireflies1,mWallpaper.getContext(), "models/fireflies1");
        fmFireflies2=FullModel.loadModel(fmFireflies2,mWallpaper.getContext(), "models/fireflies2");
       
        // Must run before the first frame, because prepareCullingMatrix multiplies by houseMatrix.
        fillMatrices(); //calculate models matrices for culling

        // The logged memory total divides by 1024, so it reads in kilobytes.
        if (bDebug) Log.d(TAG, "============================================ Loading time:"+ (getSystemTime()-startTime)+" ms.");
        if (bDebug) Log.d(TAG, "Memory used for textures:"+(getGLLoader().getMemoryUsed()+memoryUsed)/1024+" kB");

        checkGlError("loadGLData");
 	}
	
    /**
     * Overridable asset paths used by loadGLData and refreshScene. getCharacterTextureName appends
     * .pkm, so archer256 becomes textures/characters/archer256.pkm.
     */
    protected String getGrassTexture() {
		return "textures/ground/Diffuse_grass_512.pkm";
	}

	protected String getGroundTexture() {
		return "textures/ground/Diffuse_ground_512.pkm";
	}
	
    protected String getVegetationAlphaTexture() {
		return "textures/alpha_vegetation.pkm";
	}

	protected String getRoofTexture() {
		return "textures/Diffuse_roof_512.pkm";
	}

	protected String getCharacterTextureName(String path) {
		return path+".pkm";
	}

	/**
	 * The lightmap and diffuse names come from the active preset, so they change with
	 * currentScene.
	 */
	protected String getLightmap1024() {
		return getScene().getLightmap1024();
	}

	protected String getLightmap2048() {
		return getScene().getLightmap2048();
	}	

	protected String getDiffuseTexture() {
		return getScene().getDiffuseTexture();
	}

	/**
	 * Replaces every lightmap handle equal to oldTex with newTex across all four record arrays;
	 * entries holding other handles are left alone. Matching is by handle value, not by position,
	 * which is why the sorted house and roof arrays still update correctly.
	 */
	private void reassignTextures(int oldTex, int newTex) {
        for (int i=0; i<housesParams.length; i++) {
        	if (housesParams[i].getLightmapTexture()==oldTex) {
        		housesParams[i].setLightmapTexture(newTex);
        	}
        }

        for (int i=0; i<roofsParams.length; i++) {
        	if (roofsParams[i].getLightmapTexture()==oldTex) {
        		roofsParams[i].setLightmapTexture(newTex);
        	}
        }
        
        for (int i=0; i<treesParams.length; i++) {
        	if (treesParams[i].getLightmapTexture()==oldTex) {
        		treesParams[i].setLightmapTexture(newTex);
        	}
        }

        for (int i=0; i<alphaParams.length; i++) {
        	if (alphaParams[i].getLightmapTexture()==oldTex) {
        		alphaParams[i].setLightmapTexture(newTex);
        	}
        }
	}

	/**
	 * Fixed table of lightmap and channel per model. Houses and roofs 6 and 7 use the 1024 map and
	 * the rest the 2048 map, each with channel 0 or 1, and a house and its roof always share the
	 * same pair. All trees use the 2048 map on channel 2. Foliage 0 uses the 2048 map and the
	 * other six the 1024 map, all on channel 2.
	 */
	private void assignTextures() {
        housesParams[0].setLightmapTexture(lm2048);
        housesParams[1].setLightmapTexture(lm2048);
        housesParams[2].setLightmapTexture(lm2048);
        housesParams[3].setLightmapTexture(lm2048);
        housesParams[4].setLightmapTexture(lm2048);
        housesParams[5].setLightmapTexture(lm2048);
        housesParams[6].setLightmapTexture(lm1024);
        housesParams[7].setLightmapTexture(lm1024);
        housesParams[8].setLightmapTexture(lm2048);
        housesParams[9].setLightmapTexture(lm2048);
        
        roofsParams[0].setLightmapTexture(lm2048);
        roofsParams[1].setLightmapTexture(lm2048);
        roofsParams[2].setLightmapTexture(lm2048);
        roofsParams[3].setLightmapTexture(lm2048);
        roofsParams[4].setLightmapTexture(lm2048);
        roofsParams[5].setLightmapTexture(lm2048);
        roofsParams[6].setLightmapTexture(lm1024);
        roofsParams[7].setLightmapTexture(lm1024);
        roofsParams[8].setLightmapTexture(lm2048);
        roofsParams[9].setLightmapTexture(lm2048);
        
        housesParams[0].setLightmapChannel(0);
        housesParams[1].setLightmapChannel(0);
        housesParams[2].setLightmapChannel(0);
        housesParams[3].setLightmapChannel(1);
        housesParams[4].setLightmapChannel(1);
        housesParams[5].setLightmapChannel(1);
        housesParams[6].setLightmapChannel(0);
        housesParams[7].setLightmapChannel(1);
        housesParams[8].setLightmapChannel(0);
        housesParams[9].setLightmapChannel(1);
        
        roofsParams[0].setLightmapChannel(0);
        roofsParams[1].setLightmapChannel(0);
        roofsParams[2].setLightmapChannel(0);
        roofsParams[3].setLightmapChannel(1);
        roofsParams[4].setLightmapChannel(1);
        roofsParams[5].setLightmapChannel(1);
        roofsParams[6].setLightmapChannel(0);
        roofsParams[7].setLightmapChannel(1);
        roofsParams[8].setLightmapChannel(0);
        roofsParams[9].setLightmapChannel(1);
 
        treesParams[0].setLightmapTexture(lm2048);
        treesParams[1].setLightmapTexture(lm2048);
        treesParams[2].setLightmapTexture(lm2048);
        treesParams[3].setLightmapTexture(lm2048);
        treesParams[4].setLightmapTexture(lm2048);
        treesParams[5].setLightmapTexture(lm2048);
        treesParams[6].setLightmapTexture(lm2048);

        treesParams[0].setLightmapChannel(2);
        treesParams[1].setLightmapChannel(2);
        treesParams[2].setLightmapChannel(2);
        treesParams[3].setLightmapChannel(2);
        treesParams[4].setLightmapChannel(2);
        treesParams[5].setLightmapChannel(2);
        treesParams[6].setLightmapChannel(2);

        alphaParams[0].setLightmapTexture(lm2048);
        alphaParams[1].setLightmapTexture(lm1024);
        alphaParams[2].setLightmapTexture(lm1024);
        alphaParams[3].setLightmapTexture(lm1024);
        alphaParams[4].setLightmapTexture(lm1024);
        alphaParams[5].setLightmapTexture(lm1024);
        alphaParams[6].setLightmapTexture(lm1024);

        alphaParams[0].setLightmapChannel(2);
        alphaParams[1].setLightmapChannel(2);
        alphaParams[2].setLightmapChannel(2);
        alphaParams[3].setLightmapChannel(2);
        alphaParams[4].setLightmapChannel(2);
        alphaParams[5].setLightmapChannel(2);
        alphaParams[6].setLightmapChannel(2);
	}

	/**
	 * Builds houseMatrix with the same call sequence as calculateMVPMatrix, but every step passes
	 * a zero angle, a zero offset or unit scale.
	 */
	private void fillMatrices() {
    	houseMatrix=new float[16];
    	Matrix.setIdentityM(houseMatrix, 0);
    	Matrix.setRotateM(houseMatrix, 0, 0, 1.0f, 0.0f, 0.0f);
    	rotateMatrix(houseMatrix,0, 0, 0.0f,1.0f,0);
    	Matrix.translateM(houseMatrix,0, 0.0f,0.0f,0.0f);
    	Matrix.scaleM(houseMatrix,0, 1.0f,1.0f,1.0f);
    	rotateMatrix(houseMatrix,0, 0, 1.0f,0.0f,0.0f);
    	rotateMatrix(houseMatrix,0, 0, 0.0f,1.0f,0.0f);
   		rotateMatrix(houseMatrix,0, 0, 0.0f,0.0f,1.0f);
	}
	
	private void fillMatrices(HouseParams[] paramsarray) {
		for (int i=0; i<paramsarray.length; i++) {
			HouseParams params=paramsarray[i];
			params.setModelMatrix(new float[16]);
	    	Matrix.setIdentityM(params.getModelMatrix(), 0);
	    	Matrix.setRotateM(params.getModelMatrix(), 0, 0, 1.0f, 0.0f, 0.0f);
	    	rotateMatrix(params.getModelMatrix(),0, 0, 0.0f,1.0f,0);
	    	Matrix.translateM(params.getModelMatrix(),0, 0.0f,0.0f,0.0f);
	    	Matrix.scaleM(params.getModelMatrix(),0, 1.0f,1.0f,1.0f);
	    	rotateMatrix(params.getModelMatrix(),0, 0, 1.0f,0.0f,0.0f);
	    	rotateMatrix(params.getModelMatrix(),0, 0, 0.0f,1.0f,0.0f);
	   		rotateMatrix(params.getModelMatrix(),0, 0, 0.0f,0.0f,1.0f);
		}
	}

	/**
	 * Binds the model's vertex and index VBOs. Every VBO draw helper calls this first, because its
	 * attribute pointers and glDrawElements take byte offsets into these buffers.
	 */
	@Override
	protected void bindBuffers(FullModel model) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, model.getBufferCoordsID());
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, model.getBufferIndecesID()); 
	}

	/**
	 * Clears both bindings. This must happen before the client-side FloatBuffer draws (characters,
	 * butterflies, quads): while an array buffer is bound, GL treats attribute pointers as offsets
	 * into it.
	 */
	@Override
	protected void unbindBuffers() {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0); 
	}

    /**
     * Wall-clock milliseconds. All frame deltas are taken as differences of this value against
     * lastFrameTime.
     */
    protected long getSystemTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Per-frame entry point: update yaw from the impulse, advance timers, draw, then pace the
	 * frame. lastFrameTime is assigned only at the end, so every delta computed during this frame
	 * is measured from the previous frame's start.
	 */
	public void onDrawFrame(GL10 unused) {
		long startTime=getSystemTime();

		if (bRotation || bAutoRotate) {
			// With only auto-rotation on, the impulse is reset to the idle speed every frame, so
			// an impulse set by changeSpeed lasts at most one frame in that mode.
			if (!bRotation && bAutoRotate) {
				rotationImpulse=1/autoRotationSpeed;
			}
			
			// A value of exactly +1 or -1 is treated as steady and not decayed. Any other value
			// loses dt/600 of itself per frame, so 30 ms turns 30 into 28.5. Once its magnitude
			// drops below the idle speed it snaps to that speed (keeping its sign) under
			// auto-rotation, or to 0 otherwise.
			if (rotationImpulse!=1 && rotationImpulse!=-1) { //decelerate
				rotationImpulse*=1-(getSystemTime()-lastFrameTime)/600.0f;
				if (Math.abs(rotationImpulse)<(1/autoRotationSpeed)) {
					if (bAutoRotate) { //constant speed
						if (rotationImpulse<0) {
							rotationImpulse=-1/autoRotationSpeed;
						} else {
							rotationImpulse=1/autoRotationSpeed;
						}
					} else { //can be slower on touch
						rotationImpulse=0;
					}
				}
			}
 
			// Caps the magnitude at 40 whatever changeSpeed supplied.
			if (Math.abs(rotationImpulse)>(ROTATION_IMPULSE)) {
				if (rotationImpulse<0) {
					rotationImpulse=-(ROTATION_IMPULSE);
				} else {
					rotationImpulse=(ROTATION_IMPULSE);
				}
			}
			
			// Yaw advances by elapsed ms / 150 times the impulse. For example, 30 ms at impulse 1
			// adds 0.2 degrees.
			angleYaw+=((float) (getSystemTime() - lastFrameTime) / YAW_COEFF_NORMAL)*rotationImpulse;

			// The remainder followed by the clamp keeps yaw in [-180, 180]. Yaw stops at the ends
			// instead of wrapping, which keeps the swipe factor in positionCamera within 0..1.
			angleYaw%=360;			

			if (angleYaw < -180)
				angleYaw = -180;
			if (angleYaw > 180)
				angleYaw = 180;
		} else { //no rotation at all
			// Zero yaw places every swipe camera halfway, at k = 0.5.
			angleYaw=0;
		}
		
		updateRotations();
		
		drawObjects();

		// Measured from the previous frame's start to this frame's start. A 20 ms gap sleeps 13
		// ms, while gaps of 33 ms or more do not sleep.
		final long renderTime = startTime - lastFrameTime;

		if (renderTime < MAX_FRAME_TIME) {
			SystemClock.sleep(clamp(MAX_FRAME_TIME - renderTime, 0L, MAX_SLEEP_TIME));
		}
		
		framesCount++;
		
		// Average fps since startTimeMillis, logged every 100 frames in debug mode.
		if (bDebug && ((framesCount % 100 ) == 0 )) {
			fps=(framesCount*1000)/ (getSystemTime()-startTimeMillis);
			Log.d(TAG, "fps: " + fps);
		}

		lastFrameTime=startTime;
	}


	/**
	 * No bounds check: currentScene must be a valid index into Scenes.getScenes().
	 */
	protected ScenePreset getScene() {
		return Scenes.getScenes()[currentScene];
	}
	
	/**
	 * -1 switches to clock-driven mode. No reload is queued, because updateTimeOfDay calls
	 * refreshScene itself when the chosen preset changes. Any other value becomes the fixed preset
	 * and queues a reload for the next frame. clearCache runs immediately in both cases.
	 */
	public void setScene(int scene) {
		if (scene==-1) {
			bDynamicScene=true;
			bReloadScene=false;
		} else {
			currentScene=scene;
			bDynamicScene=false;
			bReloadScene=true;
		}
		clearCache();
	}

	/**
	 * Advances every wrapping timer by the time since the previous frame start. A timer's value
	 * dropping below its value before the step is how the wrap checks detect a completed cycle.
	 */
	private void updateRotations() {
		final long curTime=getSystemTime();
		highlightRotationTimer+=((double)(curTime-lastFrameTime))/highlightRotationSpeed;
		highlightRotationTimer%=1.0;
		
		smokeRotationTimer+=((double)(curTime-lastFrameTime))/smokeRotationSpeed;
		smokeRotationTimer%=1.0f;
		
		// Wrap detection: 0.98 plus a 0.03 step becomes 0.01, which is lower than before, so a new
		// random shake phase is drawn.
		float lastShakeTimer=shakeTimer;
		shakeTimer+=((double)(curTime-lastFrameTime))/shakeSpeed;
		shakeTimer%=1.0f;
		
		//check and reset shake condition
		if (lastShakeTimer>shakeTimer) {
			shakePhase=random.nextFloat();
		}
		
		windTimer+=((double)(curTime-lastFrameTime))/windSpeed;
		windTimer%=1.0f;

		// Only the cinematic path timer is scaled by speedMultiplier. A multiplier of 2 shortens
		// the 200 s path loop to 100 s.
		cameraTimer+=((double)(curTime-lastFrameTime))/cameraRotationSpeed*speedMultiplier;
		cameraTimer%=1.0;

		double lastFixedCameraRotationTimer=fixedCameraRotationTimer;
		
		fixedCameraRotationTimer+=((double)(curTime-lastFrameTime))/fixedCameraRotationSpeed;
		fixedCameraRotationTimer%=1.0;
		
		// The random pick covers all presets, so the same camera can be chosen twice in a row.
		if (lastFixedCameraRotationTimer>fixedCameraRotationTimer) {
	        currentFixedCamera = Cameras.getCameraPositions()[random.nextInt(Cameras.getCameraPositions().length)];
		}

		cameraShakeTimer+=((double)(curTime-lastFrameTime))/cameraShakeSpeed;
		cameraShakeTimer%=1.0f;

		animationTimer+=((double)(curTime-lastFrameTime))/animationSpeed;
		animationTimer%=1.0f;
		
		// Hook for subclasses to drive their own RotatingTimers with the same time pair.
		updateTimers(curTime, lastFrameTime);
		
		splineTimer1+=((double)(curTime-lastFrameTime))/splineSpeed1;
		splineTimer1%=1.0f;
		
		splineTimer2+=((double)(curTime-lastFrameTime))/splineSpeed2;
		splineTimer2%=1.0f;

		splineTimer3+=((double)(curTime-lastFrameTime))/splineSpeed3;
		splineTimer3%=1.0f;

		splineTimer4+=((double)(curTime-lastFrameTime))/splineSpeed4;
		splineTimer4%=1.0f;

		// While rotation is enabled, pitch cycles through 0..1 every 61.1 s. With rotation off it
		// is held at 0.5.
		if (bRotation || bAutoRotate) {
			//animate pitch
			anglePitch+=(curTime-lastFrameTime)/rotationSpeedPitch;
			anglePitch%=1.0f;
		}  else { //no rotation at all
			anglePitch=0.5f;
		}
		
    }

	/**
	 * Can be overrided for different timers
	 * @param curTime
	 * @param lastFrameTime
	 */
	protected void updateTimers(final long curTime, final long lastFrameTime) {
		timerButterflyFlight.iterate(curTime, lastFrameTime);
		timerButterflyAnimation.iterate(curTime, lastFrameTime);
		timerButterflyJump.iterate(curTime, lastFrameTime);
		timerFireflyRotation.iterate(curTime, lastFrameTime);
	}

	/**
	 * Local clock as a fraction of a day. 18:30 gives 18.5/24, about 0.771, and the result stays
	 * below 1 because the largest value is 23:59.
	 */
	private float getTimeCoefficient() {
		time.setToNow(); //gets current time
		return (time.hour+time.minute/60.0f)/24.0f; //0.0-1.0
	}
	
	/**
	 * Boundaries in clock time: 0.25 is 06:00, 0.375 is 09:00, 0.7083333 is 17:00 and 0.7916667 is
	 * 19:00. The ranges cover [0,1) without overlap, so exactly one branch applies; 18:30 selects
	 * preset 2. refreshScene runs only when the index actually changes.
	 */
	private void updateTimeOfDay(float timeCoeff) {
		int previousScene=this.currentScene;
		if (timeCoeff<0.25f) { //night
			this.currentScene=0;
		}
		if (timeCoeff>=0.25f && timeCoeff<0.375f) { //morning, dark
			this.currentScene=1;
		}
		if (timeCoeff>=0.375f && timeCoeff<0.7083333f) { //day
			this.currentScene=3;
		}
		if (timeCoeff>=0.7083333f && timeCoeff<0.7916667f) { //evening
			this.currentScene=2;
		}
		if (timeCoeff>=0.7916667f) { //night
			this.currentScene=0;
		}
		if (previousScene!=this.currentScene) {
			refreshScene();
		}
	}
	
	/**
	 * Swaps the preset-dependent textures in place. It remembers the old lightmap handles, deletes
	 * the two lightmaps, the diffuse, the gradient and the sky texture, clears the cache, loads
	 * the new preset's versions and repoints the records. Models, animations, character and insect
	 * textures are not reloaded.
	 */
	protected void refreshScene() {
		old2048=lm2048;
		old1024=lm1024;
		
		unloadTexture(lm2048);
		unloadTexture(lm1024);
		unloadTexture(diffuseID);
		unloadTexture(lmGradient);
		unloadTexture(fmSky.getDiffuseID());
		
        clearCache();
        
        lm2048=getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/" + getLightmap2048() + ".png", false, false, false);
        lm1024=getGLLoader().loadTextureNonPremultiplied("textures/lightmaps/" + getLightmap1024() + ".png", false, false, false);
        diffuseID=getGLLoader().loadETC1Texture("textures/" + getDiffuseTexture() + ".pkm");
        
        lmGradient = getGLLoader().loadTextureNonPremultiplied("textures/gradients/" + getScene().getGradientMap()+ ".png", true);

    	if (bAEP) {
    		fmSky.setDiffuseID(getGLLoader().loadASTCTexture("textures/sky/astc/" +getScene().getSkyTexture()  + ".astc", GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x8_KHR, 1024, 512));
    	} else if (isES3()) {
    		fmSky.setDiffuseID(getGLLoader().loadETC2Texture("textures/sky/etc2/" + getScene().getSkyTexture() + ".pkm", GLES30.GL_COMPRESSED_RGB8_ETC2, false, false));
    		
    	} else if (bPVRTC) {
    		fmSky.setDiffuseID(getGLLoader().loadPVRTCTexture("textures/sky/pvrtc/" + getScene().getSkyTexture() + ".pvr",
                    GLLoader.GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG));
        	
    	} else {
            fmSky.setDiffuseID(getGLLoader().loadTextureNonPremultiplied("textures/sky/" + getScene().getSkyTexture() + "_small.png", false, false, false));
    	}
    	
        reassignTextures(old1024, lm1024);
        reassignTextures(old2048, lm2048);
        
        old2048=lm2048;
        old1024=lm1024;
	}
	
    /**
     * Cinematic follows the path spline with cameraTimer, and Fixed jitters a random preset. Each
     * Swipe mode interpolates its own start/end pair by yaw: angleYaw -180 gives k=1 (end), 0
     * gives 0.5 and 180 gives 0 (start).
     */
    protected void positionCamera() {
        switch (cameraMode) {
            case Cinematic:
            	positionCameraByPath(cameraTimer);
                break;
            case Fixed:
            	positionCameraFixed(cameraShakeTimer);
                break;
            case Swipe1:
            	positionCameraSwipe(1.0f-(angleYaw/360.0f+0.5f), Cameras.getPositionsStart()[0].getPosition(), Cameras.getPositionsEnd()[0].getPosition(), 
            			Cameras.getPositionsStart()[0].getTarget(), Cameras.getPositionsEnd()[0].getTarget(), cameraShakeTimer);
                break;
            case Swipe2:
            	positionCameraSwipe(1.0f-(angleYaw/360.0f+0.5f), Cameras.getPositionsStart()[1].getPosition(), Cameras.getPositionsEnd()[1].getPosition(), 
            			Cameras.getPositionsStart()[1].getTarget(), Cameras.getPositionsEnd()[1].getTarget(), cameraShakeTimer);
                break;
            case Swipe3:
            	positionCameraSwipe(1.0f-(angleYaw/360.0f+0.5f), Cameras.getPositionsStart()[2].getPosition(), Cameras.getPositionsEnd()[2].getPosition(), 
            			Cameras.getPositionsStart()[2].getTarget(), Cameras.getPositionsEnd()[2].getTarget(), cameraShakeTimer);
                break;
        }
    }

	/**
	 * One timestamp is taken for the whole frame and passed to both phases.
	 */
	protected void drawObjects() {
        final long currentFrameTime=getSystemTime();
		
		prepareDrawObjects(currentFrameTime);
		
		performDrawObjects(currentFrameTime);
	}

	/**
	 * Resets the GL state the passes expect: default framebuffer, full-screen viewport, depth test
	 * and depth writes on, blending off, back-face culling. The camera and FOV must be set before
	 * drawSceneObjects, because every model draw multiplies by mVMatrix and mProjMatrix.
	 */
	protected void performDrawObjects(final long currentFrameTime) {
		GLES20.glClearColor(0f, 0.5f, 0f, 1f);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        positionCamera();
        setFOV();

        drawSceneObjects(currentFrameTime);
	}

	/**
	 * Frame bookkeeping before drawing. The fps window restarts after 3,000,000 ms (50 minutes).
	 */
	protected void prepareDrawObjects(final long currentFrameTime) {
		
		if (currentFrameTime-startTimeMillis>3000000) {
			startTimeMillis=currentFrameTime;
			framesCount=0;
		}

		// A queued reload runs here on the GL thread and is then cleared.
		if (bReloadScene) {
			refreshScene();
		  	bReloadScene=false;
		}
		
		// In clock mode, the preset is re-evaluated every frame and refreshed only on a change.
		if (bDynamicScene) { //diurnal mode
			updateTimeOfDay(getTimeCoefficient());
		}

		// Sorting uses the eye stored by the previous frame's positionCameraByPath, since
		// positionCamera runs later, in performDrawObjects.
		Arrays.sort(housesParams, distanceComparator);
		Arrays.sort(roofsParams, distanceComparator);
	}

	/**
	 * Draw actual scene objects on the screen.
	 */
	protected void drawSceneObjects(final long currentFrameTime) {
		
		// Pass order: opaque lightmapped houses, the rotating part and roofs; alpha-tested trees
		// and foliage with face culling off; terrain; sky; characters; insects; and finally
		// additive smoke with depth writes off.
		prepareCullingMatrix();
    	
		// All people share animationTimer (a 2 s cycle), so every archer, warrior and woman steps
		// in sync. The clamp keeps the phase within 0..1.
		animArcher.animate(clamp(animationTimer, 0, 1));
		animWarrior.animate(clamp(animationTimer, 0, 1));
		animWoman.animate(clamp(animationTimer, 0, 1));
   		animButterfly.animate(clamp(timerButterflyAnimation.getTimer(), 0, 1));
    		
		
        // Per-program uniforms are set once after use(): channel 0 as the default, then HDR
        // distance, start distance and ambient colour from the preset.
        shaderLMHDR.use();
        
        setTexture2D(2, lmGradient, shaderLMHDR.getGradientMap());
        GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 0);
		
        GLES20.glUniform1f(shaderLMHDR.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDR.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDR.getHdrAmbient(),getScene().getColorHDR().r,getScene().getColorHDR().g,getScene().getColorHDR().b, 1);

        // The diffuse texture on unit 0 stays bound for all houses; only the lightmap on unit 1
        // and its channel change per house.
        setTexture2D(0, diffuseID, shaderLMHDR.getDiffuseMap());
        for (int i=0; i<NUM_HOUSES; i++) {
        	if (!isModelCulled(housesParams[i].getModel())) {
        		setTexture2D(1, housesParams[i].getLightmapTexture(), shaderLMHDR.getLightMap());
        		GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), housesParams[i].getLightmapChannel());
                drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, housesParams[i].getModel(), 0, 0, 0, 0,0,0,1,1,1);
        	}
        }

        // Rebinds the 2048 lightmap and channel 0 explicitly, because the house loop leaves the
        // last visible house's values bound.
        setTexture2D(1, lm2048, shaderLMHDR.getLightMap());
        GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 0);
        // The rotating part sits at a fixed world position with rotx = smokeRotationTimer*360, a
        // full turn about X every 10 s. It is never culled.
        drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, fmRotating, 1140.105f,8247.427f,196.836f,smokeRotationTimer*360.0f,0.0f,0.0f,1,1,1);

        // Roofs switch unit 0 to the roof texture but reuse the same program and uniforms.
        setTexture2D(0, diffuseRoofID, shaderLMHDR.getDiffuseMap());
        for (int i=0; i<NUM_HOUSES; i++) {
        	if (!isModelCulled(roofsParams[i].getModel())) {
        		setTexture2D(1, roofsParams[i].getLightmapTexture(), shaderLMHDR.getLightMap());
        		GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), roofsParams[i].getLightmapChannel());
        		drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, roofsParams[i].getModel(), 0, 0, 0, 0,0,0,1,1,1);
        	}
        }

        // Subclass hook that runs while the opaque LMHDR program is still current.
        drawAdditionalLMHDRObjects();

        //draw LMHDRAlpha enabled objects - with alpha test
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    	
        //animated trees
        shaderLMHDRAlphaAnimated.use();
        
        // Face culling is off from here until the terrain pass, so both sides of the alpha-tested
        // cards draw. Animated trees get their HDR uniforms and then the wind phase.
        GLES20.glUniform1f(shaderLMHDRAlphaAnimated.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRAlphaAnimated.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRAlphaAnimated.getHdrAmbient(),getScene().getColorHDR().r,getScene().getColorHDR().g,getScene().getColorHDR().b, 1);

        // windTimer*2*pi turns the 3 s wind cycle into radians.
        GLES20.glUniform1f(shaderLMHDRAlphaAnimated.getWavePhase(), windTimer*6.2831855f);
        GLES20.glUniformMatrix3fv(shaderLMHDRAlphaAnimated.getAnimMatrix(), 1, false, animMatrixTree, 0);
        
        setTexture2D(0, diffuseID, shaderLMHDRAlphaAnimated.getDiffuseMap());
        setTexture2D(1, lm2048, shaderLMHDRAlphaAnimated.getLightMap());
        setTexture2D(2, lmGradient, shaderLMHDRAlphaAnimated.getGradientMap());
        setTexture2D(3, alphaVegetationID, shaderLMHDRAlphaAnimated.getAlphaMap());

        // Every tree uses the 2048 lightmap bound once above; only the channel uniform is set per
        // tree.
        for (int i=0; i<NUM_TREES; i++) {
        	if (!isModelCulled(treesParams[i].getModel())) {
        		GLES20.glUniform1i(shaderLMHDRAlphaAnimated.getLightmapChannel(), treesParams[i].getLightmapChannel());
                drawLMHDRAlphaAnimatedVBOTranslatedRotatedScaled(shaderLMHDRAlphaAnimated, treesParams[i].getModel(), 0, 0, 0, 0,0,0,1,1,1);
        	}
        }

        shaderLMHDRAlpha.use();
        
        GLES20.glUniform1f(shaderLMHDRAlpha.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRAlpha.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRAlpha.getHdrAmbient(),getScene().getColorHDR().r,getScene().getColorHDR().g,getScene().getColorHDR().b, 1);
        
        // Unit 1 is left for the loop, because static foliage mixes the 1024 and 2048 lightmaps.
        setTexture2D(0, diffuseID, shaderLMHDRAlpha.getDiffuseMap());
        setTexture2D(2, lmGradient, shaderLMHDRAlpha.getGradientMap());
        setTexture2D(3, alphaVegetationID, shaderLMHDRAlpha.getAlphaMap());

        for (int i=0; i<NUM_ALPHA; i++) {
        	 if (!isModelCulled(alphaParams[i].getModel())) {
        		setTexture2D(1, alphaParams[i].getLightmapTexture(), shaderLMHDRAlpha.getLightMap());
        		GLES20.glUniform1i(shaderLMHDRAlpha.getLightmapChannel(), alphaParams[i].getLightmapChannel());
        		drawLMHDRAlphaVBOTranslatedRotatedScaled(shaderLMHDRAlpha, alphaParams[i].getModel(), 0, 0, 0, 0,0,0,1,1,1);
        	}
        }
        
        drawAdditionalLMHDRAlphaObjects();
        
        
        // Culling is restored before the terrain, which is drawn single-sided like the buildings.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        
        shaderLMHDRTerrain.use();
        setTexture2D(0, diffuseGround, shaderLMHDRTerrain.getDiffuseMap());
        setTexture2D(1, diffuseGrass, shaderLMHDRTerrain.getDiffuseMap2());
        setTexture2D(2, lmGradient, shaderLMHDRTerrain.getGradientMap());
        setTexture2D(3, lm2048, shaderLMHDRTerrain.getLightMap());
        // Terrain reads ground on unit 0, grass on unit 1, the gradient on unit 2 and the 2048
        // lightmap on unit 3, always channel 2.
        GLES20.glUniform1i(shaderLMHDRTerrain.getLightmapChannel(), 2);
        
        GLES20.glUniform1f(shaderLMHDRTerrain.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRTerrain.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRTerrain.getHdrAmbient(),getScene().getColorHDR().r,getScene().getColorHDR().g,getScene().getColorHDR().b, 1);

        drawLMHDRTerrainVBOTranslatedRotatedScaled(shaderLMHDRTerrain, fmTerrainBlended, 0, 0, 0, 0,0,0,1,1,1);

        shaderDiffuse.use();
        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuse.getSTexture());
        // The sky mesh is translated to the eye, so it keeps the same offset from the camera
        // wherever it moves. It is also rotated -250 degrees about Z and scaled by 1.3.
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSky, pointEye.x,pointEye.y,pointEye.z, 0, 0, -250,1.3f,1.3f,1.3f);

        drawAdditionalDiffuseObjects(currentFrameTime);

        // The character colour uniform comes from the preset, so people are tinted for the time of
        // day.
        if (bCharacters) {
            shaderDiffuseColored.use();
        	GLES20.glUniform4f(shaderDiffuseColored.getColor(), getScene().getColorCharacters().r, getScene().getColorCharacters().g, getScene().getColorCharacters().b, 1.0f);

            // Characters are drawn from client-side FloatBuffers, so the VBO bindings from the
            // last model draw must be cleared first.
            unbindBuffers();

            // People sharing a spline are spaced by phase offsets of 0.33, 0.5 and 0.67. drawHuman
            // wraps the sum, so splineTimer1 at 0.5 plus 0.67 places that woman at 0.17.
            drawHuman(animArcher, diffuseArcher1, Cameras.getSplineWalking1(), splineTimer1, SCALE_MAN);
            drawHuman(animWarrior, diffuseWarrior1, Cameras.getSplineWalking1(), splineTimer1+0.33f, SCALE_MAN);
            drawHuman(animArcher, diffuseArcher2, Cameras.getSplineWalking2(), splineTimer2, SCALE_MAN);
            drawHuman(animArcher, diffuseArcher3, Cameras.getSplineWalking3(), splineTimer3, SCALE_MAN);
            drawHuman(animWarrior, diffuseWarrior2, Cameras.getSplineWalking3(), splineTimer3+0.33f, SCALE_MAN);
            drawHuman(animArcher, diffuseArcher4, Cameras.getSplineWalking4(), splineTimer4, SCALE_MAN);
            
            drawHuman(animWoman, diffuseWoman1, Cameras.getSplineWalking2(), splineTimer2+0.5f, SCALE_WOMAN);
            drawHuman(animWoman, diffuseWoman2, Cameras.getSplineWalking4(), splineTimer4+0.5f, SCALE_WOMAN);
            drawHuman(animWoman, diffuseWoman3, Cameras.getSplineWalking1(), splineTimer1+0.67f, SCALE_WOMAN);
            drawHuman(animWoman, diffuseWoman4, Cameras.getSplineWalking3(), splineTimer3+0.67f, SCALE_WOMAN);

            drawAdditionalDiffuseColoredObjects(currentFrameTime);
        }
        
        // Insects are drawn after the characters and before the smoke.
        drawSeasonalDecos();

        //smoke
        GLES20.glEnable(GLES20.GL_BLEND);
        // Additive blending (ONE, ONE) with depth writes off: smoke brightens what lies behind it
        // and never hides later draws. The depth test is still on, so buildings in front still
        // cover it.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);
        
        shaderSmoke.use();
    	setTexture2D(0, smokeTexID, shaderSmoke.getBaseMap());
        GLES20.glUniform1f(shaderSmoke.getScale(), 0.7f);
        // Smoke time runs 0..100 over the 10 s smoke cycle.
        GLES20.glUniform1f(shaderSmoke.getfTime(), smokeRotationTimer*100);
        GLES20.glUniform1f(shaderSmoke.getParticlesHeight(), 100.0f);  
        GLES20.glUniform1f(shaderSmoke.getFadeDist(), 45.0f);  
        GLES20.glUniform1f(shaderSmoke.getStep0(), 8.0f);  
        GLES20.glUniform1f(shaderSmoke.getStep1(), 9.0f);  
        GLES20.glUniform4f(shaderSmoke.getCamPos(), pointEye.x, pointEye.y, pointEye.z, 1.0f);
        GLES20.glUniform4f(shaderSmoke.getColor(), getScene().getColorSmoke().r, getScene().getColorSmoke().g, getScene().getColorSmoke().b, 1.0f);
        
        // Both meshes sit at the origin, offset only in height, so their own vertex positions
        // place them.
        drawSmokeVBOTranslatedRotatedScaled(shaderSmoke,fmSmoke1, 0, 0, 243.6f, 0, 0, 0,1,1,1);
        drawSmokeVBOTranslatedRotatedScaled(shaderSmoke,fmSmoke2, 0, 0, 214.2f, 0, 0, 0,1,1,1);
        
        // Restores the blend and depth-write state that performDrawObjects expects at the start of
        // the next frame.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);
	}

	/**
	 * Same pass order as drawSceneObjects, but without the drawAdditional hooks. When bDOF is set,
	 * the opaque, animated-tree and terrain passes use their DOF programs. prepareDOFShader must
	 * follow each use() call, because it sets uniforms on the current program.
	 */
	protected void drawSceneObjectsWithDOF(final long currentFrameTime, boolean bDOF) {
		
		prepareCullingMatrix();
    	
		animArcher.animate(clamp(animationTimer, 0, 1));
		animWarrior.animate(clamp(animationTimer, 0, 1));
		animWoman.animate(clamp(animationTimer, 0, 1));
		animButterfly.animate(clamp(timerButterflyAnimation.getTimer(), 0, 1));
    		
		
		// The locals start as the plain programs and are replaced only when bDOF is set, so the
		// IDOFShader casts below run only on DOF programs.
		LMHDRShader shaderLMHDR = this.shaderLMHDR;
		LMHDRTerrainShader shaderLMHDRTerrain = this.shaderLMHDRTerrain;
		LMHDRAlphaAnimatedShader shaderLMHDRAlphaAnimated = this.shaderLMHDRAlphaAnimated;
		LMHDRAlphaShader shaderLMHDRAlpha = this.shaderLMHDRAlpha;
		if (bDOF) {
			shaderLMHDR = this.shaderLMHDRDOF;
			shaderLMHDRTerrain = this.shaderLMHDRTerrainDOF;
			shaderLMHDRAlphaAnimated = this.shaderLMHDRAlphaAnimatedDOF;
		}
		
        shaderLMHDR.use();
        setTexture2D(2, lmGradient, shaderLMHDR.getGradientMap());
        GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 0);
        
        GLES20.glUniform1f(shaderLMHDR.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDR.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDR.getHdrAmbient(),getScene().getColorHDR().r,getScene().getColorHDR().g,getScene().getColorHDR().b, 1);

        // Unit 4 receives the blur texture here, next to units 0 to 2 used by this pass.
        if (bDOF) {
        	prepareDOFShader((IDOFShader) shaderLMHDR);
        }
        
        setTexture2D(0, diffuseID, shaderLMHDR.getDiffuseMap());
        for (int i=0; i<NUM_HOUSES; i++) {
        	if (!isModelCulled(housesParams[i].getModel())) {
        		setTexture2D(1, housesParams[i].getLightmapTexture(), shaderLMHDR.getLightMap());
        		GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), housesParams[i].getLightmapChannel());
                drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, housesParams[i].getModel(), 0, 0, 0, 0,0,0,1,1,1);
        	}
        }
        
        setTexture2D(1, lm2048, shaderLMHDR.getLightMap());
        GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), 0);
        drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, fmRotating, 1140.105f,8247.427f,196.836f,smokeRotationTimer*360.0f,0.0f,0.0f,1,1,1);

        setTexture2D(0, diffuseRoofID, shaderLMHDR.getDiffuseMap());
        for (int i=0; i<NUM_HOUSES; i++) {
        	if (!isModelCulled(roofsParams[i].getModel())) {
        		setTexture2D(1, roofsParams[i].getLightmapTexture(), shaderLMHDR.getLightMap());
        		GLES20.glUniform1i(shaderLMHDR.getLightmapChannel(), roofsParams[i].getLightmapChannel());
        		drawLMHDRVBOTranslatedRotatedScaled(shaderLMHDR, roofsParams[i].getModel(), 0, 0, 0, 0,0,0,1,1,1);
        	}
        }
        
        //draw LMHDRAlpha enabled objects - with alpha test
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        
        //animated trees
        shaderLMHDRAlphaAnimated.use();
        
        // Called after use(), so the DOF uniforms land on the animated-tree program rather than
        // the opaque one.
        if (bDOF) {
        	prepareDOFShader((IDOFShader) shaderLMHDRAlphaAnimated);
        }
        
        GLES20.glUniform1f(shaderLMHDRAlphaAnimated.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRAlphaAnimated.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRAlphaAnimated.getHdrAmbient(),getScene().getColorHDR().r,getScene().getColorHDR().g,getScene().getColorHDR().b, 1);
        
        GLES20.glUniform1f(shaderLMHDRAlphaAnimated.getWavePhase(), windTimer*6.2831855f);
        GLES20.glUniformMatrix3fv(shaderLMHDRAlphaAnimated.getAnimMatrix(), 1, false, animMatrixTree, 0);

        setTexture2D(0, diffuseID, shaderLMHDRAlphaAnimated.getDiffuseMap());
        setTexture2D(1, lm2048, shaderLMHDRAlphaAnimated.getLightMap());
        setTexture2D(2, lmGradient, shaderLMHDRAlphaAnimated.getGradientMap());
        setTexture2D(3, alphaVegetationID, shaderLMHDRAlphaAnimated.getAlphaMap());
        
        for (int i=0; i<NUM_TREES; i++) {
        	if (!isModelCulled(treesParams[i].getModel())) {
                GLES20.glUniform1i(shaderLMHDRAlphaAnimated.getLightmapChannel(), treesParams[i].getLightmapChannel());
                drawLMHDRAlphaAnimatedVBOTranslatedRotatedScaled(shaderLMHDRAlphaAnimated, treesParams[i].getModel(), 0, 0, 0, 0,0,0,1,1,1);
        	}
        }
        
        shaderLMHDRAlpha.use();
        
        GLES20.glUniform1f(shaderLMHDRAlpha.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRAlpha.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRAlpha.getHdrAmbient(),getScene().getColorHDR().r,getScene().getColorHDR().g,getScene().getColorHDR().b, 1);
        
        setTexture2D(0, diffuseID, shaderLMHDRAlpha.getDiffuseMap());
        setTexture2D(2, lmGradient, shaderLMHDRAlpha.getGradientMap());
        setTexture2D(3, alphaVegetationID, shaderLMHDRAlpha.getAlphaMap());

        for (int i=0; i<NUM_ALPHA; i++) {
       	 if (!isModelCulled(alphaParams[i].getModel())) {
        		setTexture2D(1, alphaParams[i].getLightmapTexture(), shaderLMHDRAlpha.getLightMap());
        		GLES20.glUniform1i(shaderLMHDRAlpha.getLightmapChannel(), alphaParams[i].getLightmapChannel());
        		drawLMHDRAlphaVBOTranslatedRotatedScaled(shaderLMHDRAlpha, alphaParams[i].getModel(), 0, 0, 0, 0,0,0,1,1,1);
        	}
        }
        
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        
        shaderLMHDRTerrain.use();
        setTexture2D(0, diffuseGround, shaderLMHDRTerrain.getDiffuseMap());
        setTexture2D(1, diffuseGrass, shaderLMHDRTerrain.getDiffuseMap2());
        setTexture2D(2, lmGradient, shaderLMHDRTerrain.getGradientMap());
        setTexture2D(3, lm2048, shaderLMHDRTerrain.getLightMap());
        GLES20.glUniform1i(shaderLMHDRTerrain.getLightmapChannel(), 2);
        
        GLES20.glUniform1f(shaderLMHDRTerrain.getHdrDistance(), getScene().getHdrDistance());
        GLES20.glUniform1f(shaderLMHDRTerrain.getHdrStartDistance(), getScene().getHdrStartDistance());
        GLES20.glUniform4f(shaderLMHDRTerrain.getHdrAmbient(),getScene().getColorHDR().r,getScene().getColorHDR().g,getScene().getColorHDR().b, 1);
        
        // For terrain the DOF setup comes after the HDR uniforms; the order only matters relative
        // to use().
        if (bDOF) {
        	prepareDOFShader((IDOFShader) shaderLMHDRTerrain);
        }

        drawLMHDRTerrainVBOTranslatedRotatedScaled(shaderLMHDRTerrain, fmTerrainBlended, 0, 0, 0, 0,0,0,1,1,1);
        
        shaderDiffuse.use();
        setTexture2D(0, fmSky.getDiffuseID(), shaderDiffuse.getSTexture());
        drawDiffuseVBOTranslatedRotatedScaled(shaderDiffuse, fmSky, pointEye.x,pointEye.y,pointEye.z, 0, 0, -250,1.3f,1.3f,1.3f);
        
        if (bCharacters) {
            shaderDiffuseColored.use();
        	GLES20.glUniform4f(shaderDiffuseColored.getColor(), getScene().getColorCharacters().r, getScene().getColorCharacters().g, getScene().getColorCharacters().b, 1.0f);

            unbindBuffers();
            
            drawHuman(animArcher, diffuseArcher1, Cameras.getSplineWalking1(), splineTimer1, SCALE_MAN);
            drawHuman(animWarrior, diffuseWarrior1, Cameras.getSplineWalking1(), splineTimer1+0.33f, SCALE_MAN);
            drawHuman(animArcher, diffuseArcher2, Cameras.getSplineWalking2(), splineTimer2, SCALE_MAN);
            drawHuman(animArcher, diffuseArcher3, Cameras.getSplineWalking3(), splineTimer3, SCALE_MAN);
            drawHuman(animWarrior, diffuseWarrior2, Cameras.getSplineWalking3(), splineTimer3+0.33f, SCALE_MAN);
            drawHuman(animArcher, diffuseArcher4, Cameras.getSplineWalking4(), splineTimer4, SCALE_MAN);
            
            drawHuman(animWoman, diffuseWoman1, Cameras.getSplineWalking2(), splineTimer2+0.5f, SCALE_WOMAN);
            drawHuman(animWoman, diffuseWoman2, Cameras.getSplineWalking4(), splineTimer4+0.5f, SCALE_WOMAN);
            drawHuman(animWoman, diffuseWoman3, Cameras.getSplineWalking1(), splineTimer1+0.67f, SCALE_WOMAN);
            drawHuman(animWoman, diffuseWoman4, Cameras.getSplineWalking3(), splineTimer3+0.67f, SCALE_WOMAN);
        }
        
        drawSeasonalDecos();

        //smoke
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);
        
        shaderSmoke.use();
    	setTexture2D(0, smokeTexID, shaderSmoke.getBaseMap());
        GLES20.glUniform1f(shaderSmoke.getScale(), 0.7f);
        GLES20.glUniform1f(shaderSmoke.getfTime(), smokeRotationTimer*100);
        GLES20.glUniform1f(shaderSmoke.getParticlesHeight(), 100.0f);  
        GLES20.glUniform1f(shaderSmoke.getFadeDist(), 45.0f);  
        GLES20.glUniform1f(shaderSmoke.getStep0(), 8.0f);  
        GLES20.glUniform1f(shaderSmoke.getStep1(), 9.0f);  
        GLES20.glUniform4f(shaderSmoke.getCamPos(), pointEye.x, pointEye.y, pointEye.z, 1.0f);
        GLES20.glUniform4f(shaderSmoke.getColor(), getScene().getColorSmoke().r, getScene().getColorSmoke().g, getScene().getColorSmoke().b, 1.0f);
        
        drawSmokeVBOTranslatedRotatedScaled(shaderSmoke,fmSmoke1, 0, 0, 243.6f, 0, 0, 0,1,1,1);
        drawSmokeVBOTranslatedRotatedScaled(shaderSmoke,fmSmoke2, 0, 0, 214.2f, 0, 0, 0,1,1,1);
        
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);
	}

	/**
	 * Sets the viewport size, focus 1.0 and range 18, and binds the vertical bloom texture on unit
	 * 4 as the blur source. It needs the program already current and mBloomVertTextureID created
	 * by initBloom.
	 */
	private void prepareDOFShader(IDOFShader dofShader) {
        GLES20.glUniform2f(dofShader.getfViewportDimensions(), screenWidth, screenHeight);
        GLES20.glUniform1f(dofShader.getFocus(), 1.0f);  
        GLES20.glUniform1f(dofShader.getRange(), 18.0f);
        setTexture2D(4, mBloomVertTextureID, dofShader.getBlur());
	}

	private void drawBloomObjects(final long currentFrameTime) {

	}

	/**
	 * Draw seasonal deco objects.
	 */
	protected void drawSeasonalDecos() {
		
		// Default decoration is insects only; subclasses can add seasonal objects around this
		// call.
		drawInsects();
        
	}

	/**
	 * Butterflies draw only in preset 3 and fireflies only in preset 0, so no preset shows both.
	 * With bInsects off, nothing draws.
	 */
	protected void drawInsects() {
		if (bInsects) {
			//butterflies
			if (currentScene==3) {
				// Culling is off because butterfly wings are drawn as single surfaces seen from
				// both sides.
				GLES20.glDisable(GLES20.GL_CULL_FACE);

		        shaderExternalAT.use();

		        // The jump sine and cosine are computed once and shared by every butterfly this
		        // frame.
		        final float jumpSin=(float) Math.sin(timerButterflyJump.getTimer()*2*Math.PI);
		        final float jumpCos=(float) Math.cos(timerButterflyJump.getTimer()*2*Math.PI);
		        
		        // Butterflies use client-side animation buffers, so the array and element buffers
		        // must be unbound.
		        unbindBuffers();

		        // Two butterflies per spline, half a flight cycle apart, with sine and cosine
		        // swapped between them. Textures cycle with i % 5, so a sixth spline reuses the
		        // first pair.
		        final int length = Insects.getButterflySplines().length;
				for (int i = 0; i <length; i++) {
		    		int diffuseTex = butterflyTex[i%butterflyTex.length];
		    		int alphaTex = butterflyAlphaTex[i%butterflyAlphaTex.length];
		    		drawButterfly(animButterfly, diffuseTex, alphaTex, Insects.getButterflySplines()[i], timerButterflyFlight.getTimer(),jumpSin*BUTTERFLY_FLIGHT_WIDTH,jumpCos*BUTTERFLY_FLIGHT_WIDTH,jumpSin*BUTTERFLY_FLIGHT_HEIGHT);
		    		drawButterfly(animButterfly, diffuseTex, alphaTex, Insects.getButterflySplines()[i], (timerButterflyFlight.getTimer()+0.5f)%1,jumpCos*BUTTERFLY_FLIGHT_WIDTH,jumpSin*BUTTERFLY_FLIGHT_WIDTH,jumpCos*BUTTERFLY_FLIGHT_HEIGHT);
				}
				GLES20.glEnable(GLES20.GL_CULL_FACE);
				GLES20.glCullFace(GLES20.GL_BACK);
			}
			
			//fireflies
			if (currentScene==0) {
				// Fireflies use the same additive, no-depth-write setup as smoke and restore it
				// afterwards.
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
				GLES20.glDepthMask(false);
				shaderPointSpriteScaledColored.use();
		    	setTexture2D(0, fireflyTexture, shaderPointSpriteScaledColored.getTex0());
		        // Sprite size in pixels from onSurfaceChanged, so fireflies scale with the screen.
		        GLES20.glUniform1f(shaderPointSpriteScaledColored.getuThickness(), fireflySpriteSize);
		        GLES20.glUniform4f(shaderPointSpriteScaledColored.getColor(), 0.58203125f, 0.44921875f, 0.1640625f, 1); //149	115	42

		        // Even clusters rotate by (angle, -angle, angle) and odd ones by the negated angles,
		        // so neighbouring clusters turn in opposite directions. angle sweeps 0 to 360 per
		        // rotation cycle.
		        float angle=timerFireflyRotation.getTimer()*360;
		        
		        // All clusters reuse fmFireflies1 at different centres and are scaled by
		        // FIREFLY_SCALE.
		        int length = Insects.getFireflyCenters().length;
				for (int i = 0; i <length; i++) {
					if ((i%2)==0) {
						drawFirefliesPointsVBOTranslatedRotatedScaled(
								shaderPointSpriteScaledColored, fmFireflies1, 
								Insects.getFireflyCenters()[i].x,Insects.getFireflyCenters()[i].y,Insects.getFireflyCenters()[i].z, 
								angle,-angle,angle,
								FIREFLY_SCALE,FIREFLY_SCALE,FIREFLY_SCALE);
					} else {
						drawFirefliesPointsVBOTranslatedRotatedScaled(
								shaderPointSpriteScaledColored, fmFireflies1, 
								Insects.getFireflyCenters()[i].x,Insects.getFireflyCenters()[i].y,Insects.getFireflyCenters()[i].z, 
								-angle,angle,-angle,
								FIREFLY_SCALE,FIREFLY_SCALE,FIREFLY_SCALE);
					}
				}
				
				GLES20.glDisable(GLES20.GL_BLEND);
				GLES20.glDepthMask(true);
			}
		}
		
		
	}

	/**
	 * Samples the spline at the wrapped phase for position and heading. Only the Z rotation is
	 * used, shifted by -90 degrees (butterflies use +90).
	 */
	private void drawHuman(AnimationContainer anim, int diffuse, Spline3D spline, float splineTimer, float scale) {
        double splineT=splineTimer%1.0f;
		final Point3D currentPoint = spline.getCurrentPoint(splineT);
		final Point3D currentRotation = spline.getRotation(splineT);

		// The diffuse texture goes on unit 0. The caller has already made the coloured program
		// current and set its tint.
		setTexture2D(0, diffuse, shaderDiffuseColored.getSTexture());
        drawDiffuseAnimatedTranslatedRotatedScaled(shaderDiffuseColored, anim, currentPoint.x, currentPoint.y, currentPoint.z, 0, 0, currentRotation.z-90,scale,scale,scale);
	}

	private void drawButterfly(AnimationContainer anim, int diffuse,
			int alphatex, Spline3D spline, float splineTimer, float offsetX, float offsetY, float offsetZ) {
        // The wrap makes the +0.5 phase of the second butterfly safe even though its caller also
        // wraps it.
        double splineT=splineTimer %1.0f;
        final Point3D currentPoint = spline.getCurrentPoint(splineT);
        final Point3D currentRotation = spline.getRotation(splineT);

		// The diffuse texture goes on unit 0 and the separate alpha texture on unit 1, both read
		// by the external alpha-test program.
		setTexture2D(0, diffuse, shaderExternalAT.getsTexture());
		setTexture2D(1, alphatex, shaderExternalAT.getsAlpha());
		drawEATAnimatedTranslatedRotatedScaled(
				shaderExternalAT, anim,
				currentPoint.x+offsetX,
                currentPoint.y+offsetY,
                currentPoint.z+offsetZ, 0, 0, currentRotation.z+90,
                BUTTERFLY_SCALE,BUTTERFLY_SCALE,BUTTERFLY_SCALE);
	}

	/**
	 * Draws the full-screen quad from client memory: buffer position 0 for XYZ, then position 3
	 * for UV, both with a 20-byte stride, transformed by mOrthoMatrix. No VBO may be bound, and
	 * the quad buffer must already exist.
	 */
	protected void drawVignette(IDiffuseShader mshader) {
	   	mTriangleVerticesVignette.position(0);
	   	
	    final int vertexStride = (3 + 2) * 4;
   		GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, mTriangleVerticesVignette);
   				mTriangleVerticesVignette.position(3);
   				GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
   			GLES20.glVertexAttribPointer(mshader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, vertexStride, mTriangleVerticesVignette);
   				GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord0());

   				GLES20.glUniformMatrix4fv(mshader.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	                checkGlError("glDrawArrays");
	}
	
	
   /**
    * Separable blur that ping-pongs between the two bloom targets. An X pass writes the vertical
    * target, a Y pass writes back, and a diagonal half-offset pass writes the vertical target
    * again. Then each level adds a Y pass and an X pass at offset*texelOffsetCoeff. No pass
    * samples its own target, and the result always ends in mBloomVertTextureID.
    */
   private void blurBloomHQ(float bloomFactor, int levels, float texelOffsetCoeff) {
		shaderFastBlur.use();
		GLES20.glUniform1i(shaderFastBlur.getsTexture(), 0);
		GLES20.glUniform1f(shaderFastBlur.getBloomFactor(), bloomFactor);
        
        //render vertically
    	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
        // Every pass sets the viewport to the 256x256 target; the caller must restore the screen
        // viewport afterwards.
        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
        // Apply horizontal filter
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), 0.0f);

        setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
        
        drawBloom();

        // Render horizontally
    	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Apply vertical filter
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), 0.0f);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset);
        
        setTexture2D(0, mBloomVertTextureID, shaderFastBlur.getsTexture());
        
        drawBloom();

        //render vertically again
    	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Apply diagonal filter
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), m_fTexelOffset/2.0f);
        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), m_fTexelOffset/2.0f);
        
        setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
        
        drawBloom();
        
        //make it more blurred
        GLES20.glUniform1f(shaderFastBlur.getBloomFactor(), 1.0f);
        
		// bloomFactor applied only to the first three passes; these rounds use 1.0. Two levels add
		// four passes, seven in total.
		for (int level=0; level<levels; level++) {
	        // Render horizontally
	    	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
	        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
	        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	
	        // Apply vertical filter
	        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), 0.0f);
	        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), (m_fTexelOffset * texelOffsetCoeff));
	        
	        setTexture2D(0, mBloomVertTextureID, shaderFastBlur.getsTexture());
	        
	        drawBloom();
	        
	        //render vertically again
	    	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
	        GLES20.glViewport(0, 0, mBloomFBWidth, mBloomFBHeight);
	        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	
	        // Apply horizontal filter
	        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetX(), (m_fTexelOffset * texelOffsetCoeff));
	        GLES20.glUniform1f(shaderFastBlur.getTexelOffsetY(), 0.0f);
	        
	        setTexture2D(0, mBloomTextureID, shaderFastBlur.getsTexture());
	        
	        drawBloom();
		}
	}	

	/**
	 * Same client-side quad draw as drawVignette, bound to the blur program's attribute and matrix
	 * locations.
	 */
	private void drawBloom() {
	   	mTriangleVerticesVignette.position(0);
	   	
	    final int vertexStride = (3 + 2) * 4;
   		GLES20.glVertexAttribPointer(shaderFastBlur.getA_position(), 3, GLES20.GL_FLOAT, false, vertexStride, mTriangleVerticesVignette);
   				mTriangleVerticesVignette.position(3);
   				GLES20.glEnableVertexAttribArray(shaderFastBlur.getA_position());
   			GLES20.glVertexAttribPointer(shaderFastBlur.getA_texCoord(), 2, GLES20.GL_FLOAT, false, vertexStride, mTriangleVerticesVignette);
   				GLES20.glEnableVertexAttribArray(shaderFastBlur.getA_texCoord());

   				GLES20.glUniformMatrix4fv(shaderFastBlur.getuMVPMatrix(), 1, false, mOrthoMatrix, 0);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	                checkGlError("glDrawArrays");
	}
	
	
	/* drawing commands */

	private void drawColoredAnimated(AnimationContainer anim, float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3) {
        // Reads only positions from the 5-float animation buffer (20-byte stride) and draws
        // capacity/5 vertices. A 3000-float buffer gives 600 vertices, or 200 triangles.
        final int vertexStride = 3 * 4 + 2*4;

        anim.getBuffer().position(0);
        GLES20.glVertexAttribPointer(shaderColor.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, anim.getBuffer());
        GLES20.glEnableVertexAttribArray(shaderColor.getRm_Vertex());
        
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0, 1.0f, 0.0f, 0.0f);

        rotateMatrix(mMMatrix,0, 0, 0.0f,1.0f,0);

        Matrix.translateM(mMMatrix,0, posx,posy,posz);
        Matrix.scaleM(mMMatrix,0, scale,scale2,scale3);
        rotateMatrix(mMMatrix,0, rotx, 1.0f,0.0f,0.0f);
        rotateMatrix(mMMatrix,0, roty, 0.0f,1.0f,0.0f);
        rotateMatrix(mMMatrix,0, rotz, 0.0f,0.0f,1.0f);
        	
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
                
        GLES20.glUniformMatrix4fv(shaderColor.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, anim.getBuffer().capacity()/5);
        checkGlError("glDrawArrays");
	}

	/**
	 * Expects an 8-float animation layout, 32 bytes per vertex, with normals starting at float 5.
	 * It draws capacity/8 vertices.
	 */
	private void drawEdgeAnimated(AnimationContainer anim, float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3) {
        final int vertexStride = 3*4+3*4+ 2*4;

        anim.getBuffer().position(0);
        GLES20.glVertexAttribPointer(shaderEdge.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, anim.getBuffer());
        GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Vertex());

        //normals
        anim.getBuffer().position(3+2);
        GLES20.glVertexAttribPointer(shaderEdge.getRm_Normal(), 3, GLES20.GL_FLOAT, false, vertexStride, anim.getBuffer());
        GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Normal());
        
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0, 1.0f, 0.0f, 0.0f);

        rotateMatrix(mMMatrix,0, 0, 0.0f,1.0f,0);

        Matrix.translateM(mMMatrix,0, posx,posy,posz);
        Matrix.scaleM(mMMatrix,0, scale,scale2,scale3);
        rotateMatrix(mMMatrix,0, rotx, 1.0f,0.0f,0.0f);
        rotateMatrix(mMMatrix,0, roty, 0.0f,1.0f,0.0f);
        rotateMatrix(mMMatrix,0, rotz, 0.0f,0.0f,1.0f);        	
        
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
                
        GLES20.glUniformMatrix4fv(shaderEdge.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, anim.getBuffer().capacity()/8);
        checkGlError("glDrawArrays");
	}

	/**
	 * Expects a 6-float VBO layout: position at byte 0 and normal at byte 12, with no UVs.
	 */
	protected void drawEdgeVBOTranslatedRotatedScaled(
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        
        GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shaderEdge.getRm_Normal());
        
        final int vertexStride = (3+3) * 4;

        //vertices and normals
        GLES20.glVertexAttribPointer(shaderEdge.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        GLES20.glVertexAttribPointer(shaderEdge.getRm_Normal(), 3, GLES20.GL_FLOAT, false, vertexStride, 3*4);
        
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0, 1.0f, 0.0f, 0.0f);

        rotateMatrix(mMMatrix,0, 0, 0.0f,1.0f,0);

        Matrix.translateM(mMMatrix,0, posx,posy,posz);
        Matrix.scaleM(mMMatrix,0, scale,scale2,scale3);
        rotateMatrix(mMMatrix,0, rotx, 1.0f,0.0f,0.0f);
        rotateMatrix(mMMatrix,0, roty, 0.0f,1.0f,0.0f);
        rotateMatrix(mMMatrix,0, rotz, 0.0f,0.0f,1.0f);        	
        
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
                
        GLES20.glUniformMatrix4fv(shaderEdge.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}				
	
	/**
	 * Expects a 9-float VBO layout with one extra float read from byte 32. It is transformed by
	 * mOrthoMatrix instead of the camera matrices, so its vertices are in screen space.
	 */
	protected void drawVertexColorVignette(FullModel model) {
		bindBuffers(model);
        
        GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(shaderVertexVignette.getRM_AO());
        
        final int vertexStride = (3+6) * 4;

        GLES20.glVertexAttribPointer(shaderVertexVignette.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        GLES20.glVertexAttribPointer(shaderVertexVignette.getRM_AO(), 1, GLES20.GL_FLOAT, false, vertexStride, 8*4);
        
        GLES20.glUniformMatrix4fv(shaderVertexVignette.getView_proj_matrix(), 1, false, mOrthoMatrix, 0);

		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}				

	
	/**
	 * Writes P * V * M into mMVPMatrix, which every draw call shares and overwrites. Translation
	 * and scale are right-multiplied in that order, so the offset is not scaled. rotx, roty and
	 * rotz are the rotations about X, Y and Z.
	 */
	protected void calculateMVPMatrix(
			float posx, float posy,
			float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3) {
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0, 1.0f, 0.0f, 0.0f);

        rotateMatrix(mMMatrix,0, 0, 0.0f,1.0f,0);

        Matrix.translateM(mMMatrix,0, posx,posy,posz);
        Matrix.scaleM(mMMatrix,0, scale,scale2,scale3);
        rotateMatrix(mMMatrix,0, rotx, 1.0f,0.0f,0.0f);
        rotateMatrix(mMMatrix,0, roty, 0.0f,1.0f,0.0f);
        rotateMatrix(mMMatrix,0, rotz, 0.0f,0.0f,1.0f);        	
        
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);		
	}

	protected void prepareMatricesForIntersectionCheck(
			float posx, float posy,
			float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3) {
        // Same model matrix as calculateMVPMatrix, but it stops at V*M, leaving mMVPMatrix in eye
        // space without projection.
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0, 1.0f, 0.0f, 0.0f);

        rotateMatrix(mMMatrix,0, 0, 0.0f,1.0f,0);

        Matrix.translateM(mMMatrix,0, posx,posy,posz);
        Matrix.scaleM(mMMatrix,0, scale,scale2,scale3);
        rotateMatrix(mMMatrix,0, rotx, 1.0f,0.0f,0.0f);
        rotateMatrix(mMMatrix,0, roty, 0.0f,1.0f,0.0f);
        rotateMatrix(mMMatrix,0, rotz, 0.0f,0.0f,1.0f);        	
        
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
	}

	/**
	 * Uses setAttribsILM_VTL, which reads UV0 at byte 12 and UV1 at byte 20. That is the reverse
	 * of the LMHDR helpers, which read TexCoord1 at 12 and TexCoord0 at 20.
	 */
	protected void drawLMVBOTranslatedRotatedScaled(
			IDiffuseScaledLMShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        setAttribsILM_VTL(mshader);
		
        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}				

	/**
	 * Layout: position, then TexCoord1 at byte 12, then TexCoord0 at byte 20, with a 28-byte
	 * stride. The index count is getNumIndeces()*3 unsigned shorts, so each model's indices must
	 * fit 16 bits (at most 65536 vertices).
	 */
	protected void drawLMHDRVBOTranslatedRotatedScaled(
			LMHDRShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        
        final int vertexStride = (3+2+2) * 4;

        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord0());
        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, vertexStride, 3*4);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, vertexStride, (3+2)*4);
        
        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getMatViewProjection(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}				
	/**
	 * Uses ES 3.0 calls. It draws the same indices three times with identical attributes and the
	 * same matrix in one instanced call.
	 */
	protected void drawLMHDRVBOInstancedTranslatedRotatedScaled(
			LMHDRInstancedTestShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        
        final int vertexStride = (3+2+2) * 4;

        GLES30.glEnableVertexAttribArray(mshader.getRm_Vertex());
        GLES30.glEnableVertexAttribArray(mshader.getRm_TexCoord1());
        GLES30.glEnableVertexAttribArray(mshader.getRm_TexCoord0());
        GLES30.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        GLES30.glVertexAttribPointer(mshader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, vertexStride, 3*4);
        GLES30.glVertexAttribPointer(mshader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, vertexStride, (3+2)*4);
        
        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES30.glUniformMatrix4fv(mshader.getMatViewProjection(), 1, false, mMVPMatrix, 0);
		
        GLES30.glDrawElementsInstanced(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0, 3);
        checkGlError("glDrawElements");
	}				
	/**
	 * 8-float terrain layout, 32-byte stride: position, TexCoord1 at 12, TexCoord0 at 20 and a
	 * scalar attribute at 28. The first checkGlError catches attribute setup errors separately
	 * from the draw.
	 */
	protected void drawLMHDRTerrainVBOTranslatedRotatedScaled(
			LMHDRTerrainShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        
        final int vertexStride = (3+2+2+1) * 4;

        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(mshader.getRm_R());
        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, vertexStride, 3*4);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, vertexStride, (3+2)*4);
        GLES20.glVertexAttribPointer(mshader.getRm_R(), 1, GLES20.GL_FLOAT, false, vertexStride, (3+2+2)*4);
        
        checkGlError("glDrawElements 2");

        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getMatViewProjection(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}				
	

	/**
	 * Same 28-byte layout and matrix path as drawLMHDRVBOTranslatedRotatedScaled, for the static
	 * alpha-tested program.
	 */
	protected void drawLMHDRAlphaVBOTranslatedRotatedScaled(
			LMHDRAlphaShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        
        final int vertexStride = (3+2+2) * 4;

        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord0());
        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, vertexStride, 3*4);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, vertexStride, (3+2)*4);
        
        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getMatViewProjection(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}				

	/**
	 * Same layout again for the animated tree program. The sway comes from the wave-phase and mat3
	 * uniforms set by the caller.
	 */
	protected void drawLMHDRAlphaAnimatedVBOTranslatedRotatedScaled(
			LMHDRAlphaAnimatedShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        
        final int vertexStride = (3+2+2) * 4;

        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord1());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord0());
        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, vertexStride, 3*4);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, vertexStride, (3+2)*4);
        
        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getMatViewProjection(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}				


	/**
	 * Uses the 5-float position/UV layout via setAttribsIDiffuseVT.
	 */
	protected void drawAlphaColoredVBOTranslatedRotatedScaled(
			AlphaColoredShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        setAttribsIDiffuseVT(mshader);
		
        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        
        checkGlError("glDrawElements");
	}				

	/**
	 * 7-float layout, 28-byte stride: position at 0, TexCoord0 at 12, TexCoord1 at 20.
	 */
	private void setAttribsILM_VTL(IDiffuseScaledLMShader mshader) {
		final int stride = (3+2+2) * 4;
        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord0());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord1());
        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, stride, 0);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, stride, 3*4);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord1(), 2, GLES20.GL_FLOAT, false, stride, (3+2)*4);
	}

	/**
	 * Used for the sky: 5-float position/UV layout, with the full P*V*M in the view_proj uniform.
	 */
	protected void drawDiffuseVBOTranslatedRotatedScaled(
			IDiffuseShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        setAttribsIDiffuseVT(mshader);
		
        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        
        checkGlError("glDrawElements");
	}				
	
	/**
	 * Client-side draw from the animation's current FloatBuffer, so callers must unbind the array
	 * buffer first. Moving the buffer position to 3 points the UV attribute 12 bytes into each
	 * vertex. The vertex count is capacity/5.
	 */
	protected void drawDiffuseAnimatedTranslatedRotatedScaled(
			IDiffuseShader mshader,
			AnimationContainer anim,
			float posx, float posy,
			float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3) {
        final int vertexStride = 3 * 4 + 2*4;

        anim.getBuffer().position(0);
        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, anim.getBuffer());
        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        
        anim.getBuffer().position(3);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, vertexStride, anim.getBuffer());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord0());
        
         Matrix.setIdentityM(mMMatrix, 0);
         Matrix.setRotateM(mMMatrix, 0, 0, 1.0f, 0.0f, 0.0f);

         rotateMatrix(mMMatrix,0, 0, 0.0f,1.0f,0);

         Matrix.translateM(mMMatrix,0, posx,posy,posz);
         Matrix.scaleM(mMMatrix,0, scale,scale2,scale3);
         rotateMatrix(mMMatrix,0, rotx, 1.0f,0.0f,0.0f);
         rotateMatrix(mMMatrix,0, roty, 0.0f,1.0f,0.0f);
         rotateMatrix(mMMatrix,0, rotz, 0.0f,0.0f,1.0f);        	
         
         Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
         Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
                 
         GLES20.glUniformMatrix4fv(mshader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
         GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, anim.getBuffer().capacity()/5);
         checkGlError("glDrawArrays");
	}
	
	/**
	 * Same client-side layout and matrix path as the diffuse animated draw, using the external
	 * alpha-test program's attribute names.
	 */
	protected void drawEATAnimatedTranslatedRotatedScaled(
			ExternalATShader mshader,
			AnimationContainer anim,
			float posx, float posy,
			float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3) {
        final int vertexStride = 3 * 4 + 2*4;

        anim.getBuffer().position(0);
        GLES20.glVertexAttribPointer(mshader.getaPosition(), 3, GLES20.GL_FLOAT, false, vertexStride, anim.getBuffer());
        GLES20.glEnableVertexAttribArray(mshader.getaPosition());
        
        anim.getBuffer().position(3);
        GLES20.glVertexAttribPointer(mshader.getaTextureCoord(), 2, GLES20.GL_FLOAT, false, vertexStride, anim.getBuffer());
        GLES20.glEnableVertexAttribArray(mshader.getaTextureCoord());
        
         Matrix.setIdentityM(mMMatrix, 0);
         Matrix.setRotateM(mMMatrix, 0, 0, 1.0f, 0.0f, 0.0f);

         rotateMatrix(mMMatrix,0, 0, 0.0f,1.0f,0);

         Matrix.translateM(mMMatrix,0, posx,posy,posz);
         Matrix.scaleM(mMMatrix,0, scale,scale2,scale3);
         rotateMatrix(mMMatrix,0, rotx, 1.0f,0.0f,0.0f);
         rotateMatrix(mMMatrix,0, roty, 0.0f,1.0f,0.0f);
         rotateMatrix(mMMatrix,0, rotz, 0.0f,0.0f,1.0f);        	
         
         Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
         Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
                 
         GLES20.glUniformMatrix4fv(mshader.getuMVPMatrix(), 1, false, mMVPMatrix, 0);
         GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, anim.getBuffer().capacity()/5);
         checkGlError("glDrawArrays");
	}
	
	
	/**
	 * 5-float position/UV layout with the full MVP. The blend and depth state come from the
	 * caller.
	 */
	protected void drawSmokeVBOTranslatedRotatedScaled(
			SmokeShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        
        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord0());
        
        final int vertexStride = (3+2) * 4;

        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, vertexStride, 3*4);
        
        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}				

	
	

	/**
	 * Applies translation only; the rotation and scale arguments are not used. V*M goes to the
	 * view uniform and the projection is uploaded separately.
	 */
	protected void drawFirefliesVBOTranslatedRotatedScaled(
			FireflyShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        GLES20.glEnableVertexAttribArray(mshader.getRm_TexCoord0());
        
        final int vertexStride = (3+2) * 4;

        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        GLES20.glVertexAttribPointer(mshader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, vertexStride, 3*4);
        
        Matrix.setIdentityM(mMVPMatrix, 0);
        
        Matrix.setIdentityM(mMMatrix, 0);
       	Matrix.translateM(mMMatrix,0, posx,posy,posz);

        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        
        GLES20.glUniformMatrix4fv(mshader.getMatView(), 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mshader.getMatProjection(), 1, false, mProjMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}				

	/**
	 * Draws each index as a point sprite, getNumIndeces()*3 of them. Only the position is fed; the
	 * UVs in the 20-byte stride are skipped.
	 */
	protected void drawFirefliesPointsVBOTranslatedRotatedScaled(
			PointSpriteShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);

        final int stride = 3 * 4 + 2*4;
        GLES20.glEnableVertexAttribArray(mshader.getaPosition());
        GLES20.glVertexAttribPointer(mshader.getaPosition(), 3, GLES20.GL_FLOAT, false, stride, 0);

        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getuMvp(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_POINTS ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}
	
	/**
	 * Position-only draw from a 5-float layout, with UVs skipped by the stride.
	 */
	protected void drawTerrainVBOTranslatedRotatedScaled(
			TerrainShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);
        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        
        final int vertexStride = 3 * 4 + 2*4;

        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);

        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}

	
	/**
	 * Same as drawDiffuseVBOTranslatedRotatedScaled but for 8-float vertices, via the
	 * 32-byte-stride attribute setup.
	 */
	protected void drawDiffuseVBOTranslatedRotatedScaled2(
			IDiffuseShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);

        setAttribsIDiffuseVTN(mshader);
		
        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
          
        checkGlError("glDrawElements");
	}
	
	/**
	 * Uses DummyShader's public handle fields and a model matrix with no translation, so the model
	 * is drawn where its vertices lie.
	 */
	protected void drawGenericObjectVBO(
			DummyShader mshader, 
			FullModel model
	) {

		bindBuffers(model);

        GLES20.glEnableVertexAttribArray(mshader.maPositionHandle);
        GLES20.glEnableVertexAttribArray(mshader.maTextureHandle);
        
        final int vertexStride = (3+2) * 4;

        GLES20.glVertexAttribPointer(mshader.maPositionHandle, 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        GLES20.glVertexAttribPointer(mshader.maTextureHandle, 2, GLES20.GL_FLOAT, false, vertexStride, 3*4);
        
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setRotateM(mMMatrix, 0, 0, 1.0f, 0.0f, 0.0f);
        rotateMatrix(mMMatrix,0, 0, 0.0f,1.0f,0);

        /* rotation */
        Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
                
        GLES20.glUniformMatrix4fv(mshader.muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}
	
	/**
	 * Position-only draw from a 5-float layout with the full MVP.
	 */
	protected void drawColoredVBOTranslatedRotatedScaled(
			ColorShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);

        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        
        final int vertexStride = (3+2) * 4;

        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        
        calculateMVPMatrix(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}

	/**
	 * Uploads V*M without projection to the uniform that drawColoredVBOTranslatedRotatedScaled
	 * fills with the full MVP.
	 */
	protected void drawColoredVBOTranslatedRotatedScaled2(
			ColorShader mshader, 
			FullModel model,
			float posx, float posy, float posz, float rotx, float roty, float rotz, float scale, float scale2, float scale3
	) {

		bindBuffers(model);

        GLES20.glEnableVertexAttribArray(mshader.getRm_Vertex());
        
        final int vertexStride = (3+2) * 4;

        GLES20.glVertexAttribPointer(mshader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, vertexStride, 0);
        
        prepareMatricesForIntersectionCheck(posx,posy,posz,rotx,roty,rotz,scale,scale2,scale3);
        
        GLES20.glUniformMatrix4fv(mshader.getView_proj_matrix(), 1, false, mMVPMatrix, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES ,model.getNumIndeces()*3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
	}
		
	/**
	 * Builds the view matrix step by step: a camera at the origin looking along +Y with Z up,
	 * rotated by pitch about X, bank about Y and yaw about Z, then translated by -eye. A target
	 * 100 ahead on +Y and 100 above gives pitch -45; equal X and Y offsets give yaw 45.
	 */
	protected void positionCameraByPath(double pos) {

        pointEye=getCameraPath().getCameraSpline().getCurrentPoint(pos);
        final Point3D pointLookat=getCameraPath().getLookatSpline().getCurrentPoint(pos);
        final float alpha=(float) getCameraPath().getBankingSpline().getCurrentPoint(pos);

        // The banking spline yields radians, converted to degrees here: pi/2 becomes 90.
        final float angle=alpha/(float)(Math.PI*2)*360;

        // The only place the sort reference is updated, and only the eye's X and Y are used.
        distanceComparator.setX(pointEye.x);
        distanceComparator.setY(pointEye.y);

        Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 0.0f,
                                        0.0f, 1.0f, 0.0f,
                                        0.0f, 0.0f, 1.0f);

        // Horizontal distance only, so pitch is the elevation angle of the eye-to-target line.
        final float distance=(float) Math.sqrt((pointLookat.x-pointEye.x)*(pointLookat.x-pointEye.x)+
                (pointLookat.y-pointEye.y)*(pointLookat.y-pointEye.y));
        final float yaw=(float) (Math.atan2(pointLookat.x-pointEye.x, pointLookat.y-pointEye.y) / Math.PI * 180.0);
        final float pitch=(float) -(Math.atan2(pointLookat.z-pointEye.z, distance) / Math.PI * 180.0);

        Matrix.rotateM(mVMatrix, 0, pitch,1.0f,0.0f,0.0f);

        Matrix.rotateM(mVMatrix, 0, angle,0.0f,1.0f,0.0f);

        Matrix.rotateM(mVMatrix, 0, yaw, 0, 0, 1);

        Matrix.translateM(mVMatrix,0, -pointEye.x, -pointEye.y, -pointEye.z);
	}

	protected CameraPath getCameraPath() {
		return Cameras.getPath();
	}
	
	/**
	 * The eye stays on the preset while only the target jitters: X and Z swing 3 times and Y 6
	 * times per 80 s cycle, each by up to 150 units.
	 */
	private void positionCameraFixed(float cameraShakeTimer) {

		float vibrateX=(float) Math.sin(3*2*Math.PI*cameraShakeTimer)*CAMERA_SHAKE_OFFSET;
		float vibrateY=(float) Math.cos(6*2*Math.PI*cameraShakeTimer)*CAMERA_SHAKE_OFFSET;
		float vibrateZ=(float) Math.cos(3*2*Math.PI*cameraShakeTimer)*CAMERA_SHAKE_OFFSET;
        Matrix.setLookAtM(mVMatrix, 0, currentFixedCamera.getPosition().x+0,currentFixedCamera.getPosition().y+0,currentFixedCamera.getPosition().z+0,
        		currentFixedCamera.getTarget().x+vibrateX, currentFixedCamera.getTarget().y+vibrateY, currentFixedCamera.getTarget().z+vibrateZ,
        		0.0f, 0.0f, 1.0f);        
        pointEye.x=currentFixedCamera.getPosition().x+0;
        pointEye.y=currentFixedCamera.getPosition().y+0;
        pointEye.z=currentFixedCamera.getPosition().z+0;
	}
	
	/**
	 * k=0 gives the start pair and k=1 the end pair, interpolated linearly for both eye and
	 * target. The jitter follows the fixed-camera pattern at one seventh of the amplitude, about
	 * 21.4 units.
	 */
	protected void positionCameraSwipe(float swipePos, Point3D posStart, Point3D posEnd, Point3D targetStart, Point3D targetEnd, float cameraShakeTimer) {

		float k=swipePos;

		pointEye.x=posStart.x+(posEnd.x-posStart.x)*k;
		pointEye.y=posStart.y+(posEnd.y-posStart.y)*k;
		pointEye.z=posStart.z+(posEnd.z-posStart.z)*k;

		pointLookat.x=targetStart.x+(targetEnd.x-targetStart.x)*k; 
		pointLookat.y=targetStart.y+(targetEnd.y-targetStart.y)*k; 
		pointLookat.z=targetStart.z+(targetEnd.z-targetStart.z)*k; 
		
		float vibrateX=(float) Math.sin(3*2*Math.PI*cameraShakeTimer)*CAMERA_SHAKE_OFFSET/7.0f;
		float vibrateY=(float) Math.cos(6*2*Math.PI*cameraShakeTimer)*CAMERA_SHAKE_OFFSET/7.0f;
		float vibrateZ=(float) Math.cos(3*2*Math.PI*cameraShakeTimer)*CAMERA_SHAKE_OFFSET/7.0f;
        Matrix.setLookAtM(mVMatrix, 0, pointEye.x, pointEye.y, pointEye.z, 
        		pointLookat.x+vibrateX, pointLookat.y+vibrateY, pointLookat.z+vibrateZ,        		
        		0.0f, 0.0f, 1.0f);
	}

	/**
	 * Runs the base setup first, then honours a pending cache clean-up once.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		super.onSurfaceCreated(gl, config);
		
        if (bCleanUpCache) {
        	clearCache();
        	bCleanUpCache=false;
        }
	}

	/**
	 * Restarts fps counting and sets a provisional projection (25 degrees landscape, 40 portrait,
	 * near 20, far 1000). setCameraFOV overwrites that projection every frame in
	 * performDrawObjects. Also records the size and resets lastFrameTime so the first frame's
	 * delta starts from now.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		super.onSurfaceChanged(gl, width, height);
		startTimeMillis=getSystemTime();
		framesCount=0;
		
        final float ratio;
        // A zero height would divide by zero, so the ratio falls back to 1.
        if (height > 0) {
            ratio = (float) width / height;
        } else {
            ratio=1.0f;
        }

        // Take into account device orientation
        if (width>=height) { //landscape
            setFOV(mProjMatrix, 25, ratio, 20f,1000f);
        } else { //portrait
            setFOV(mProjMatrix, 40, ratio, 20f,1000f);
        }
       
        // Set the background clear color to black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        screenWidth = width;
		screenHeight = height;
		
		intersectionsUtil.setScreenWidth(screenWidth);
		intersectionsUtil.setScreenHeight(screenHeight);
	    
	    lastFrameTime = getSystemTime();
		
	    // For a 1080x1920 surface this gives 1080*0.06 = 64.8 pixels.
	    fireflySpriteSize=Math.min(screenHeight, screenWidth)*FIREFLY_SPRITE_SIZE;
	}

    /*FOV*/
	protected void setFOV() {
		// Uses the stored surface size, so onSurfaceChanged must have run first.
		setFOV(screenWidth, screenHeight);
	}

	/**
	 * Fixed and Cinematic use the normal field of view; every Swipe mode uses the narrow one.
	 */
	protected void setFOV(int w,int h) {
		if (cameraMode == CameraMode.Fixed || cameraMode == CameraMode.Cinematic) {
			setCameraFOV(FOV_NORMAL, w, h);
		} else {
			setCameraFOV(FOV_NARROW, w, h);
		}
	}
    
    /* camera FOV */
	protected void setCameraFOV(float fovCoeff,int width,int height) {
        // Base angle is 55 degrees in landscape and 70 in portrait, times fovCoeff, with near 30
        // and far 10000. Portrait in a swipe mode gets 70*0.7 = 49 degrees.
        final float ratio;
        if (screenHeight > 0) {
            ratio = (float) width / height;
        } else {
            ratio=1.0f;
        }

        // Take into account device orientation
        if (width>=height) { //landscape
            setFOV(mProjMatrix, fovCoeff*55, ratio, 30f,10000f);
        } else { //portrait
            setFOV(mProjMatrix, fovCoeff*70, ratio, 30f,10000f);
        }
	}


	/**
	 * Creates two 256x256 render targets. Each is a texture loaded from a PNG, attached as colour
	 * to its own framebuffer together with a 16-bit depth renderbuffer. Incomplete framebuffers
	 * are only logged. All bindings are reset to 0 at the end so the default framebuffer is
	 * current again, and the quad buffer for drawVignette and drawBloom is filled last.
	 */
	private void initBloom() {
        
        if (bCleanUpCache) {
        	clearCache();
        	bCleanUpCache=false;
        }

        mBloomTextureID= getGLLoader().loadTextureNonPremultiplied("textures/empty256.png", true, false, false);

        mBloomVertTextureID= getGLLoader().loadTextureNonPremultiplied("textures/empty256_2.png", true, false, false);

        // The size set here must match the loaded textures, because the renderbuffers and
        // viewports use it.
        mBloomFBHeight=256;
        mBloomFBWidth=256;
        
        m_fTexelOffset = 1.0f / mBloomFBWidth;

        // Generate and bind FBO
        ByteBuffer bb = ByteBuffer.allocateDirect(4);
        // GL writes the generated name into this one-int native-order buffer; get(0) reads it
        // back.
        bb.order(ByteOrder.nativeOrder());
        
        IntBuffer ib = bb.asIntBuffer();
        GLES20.glGenFramebuffers(1,ib);
        framebufferHandle = ib.get(0);
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBloomTextureID);
        
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mBloomTextureID, 0);
        checkGlError("FB 1");


        // Each framebuffer gets its own depth renderbuffer of the same size as its colour texture.
        final IntBuffer depthbufferBuffer = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
        GLES20.glGenRenderbuffers(1, depthbufferBuffer);
        checkGlError("FB 1 - glGenRenderbuffers");
        depthbufferHandle = depthbufferBuffer.get(0);

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbufferHandle);
        checkGlError("FB 1 - glBindRenderbuffer");
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mBloomFBWidth, mBloomFBHeight);
        checkGlError("FB 1 - glRenderbufferStorage");
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthbufferHandle);
        checkGlError("FB 1 - glFramebufferRenderbuffer");
        // Only logged: an incomplete framebuffer is kept and blur passes still render into it.
        int framebufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (framebufferStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.d(TAG, "Error creating framebufer 1: " + framebufferStatus);
        }
        
        // Unbinding leaves texture unit state and the current framebuffer clean for the next setup
        // and the first frame.
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
        
        //vertical
        ByteBuffer bb2 = ByteBuffer.allocateDirect(4);
        bb2.order(ByteOrder.nativeOrder());
        
        IntBuffer ib2 = bb2.asIntBuffer();
        GLES20.glGenFramebuffers(1,ib2);
        framebufferVertHandle = ib2.get(0);
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBloomVertTextureID);
        
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferVertHandle);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mBloomVertTextureID, 0);
        checkGlError("FB 2");


        final IntBuffer depthbufferVertBuffer = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
        GLES20.glGenRenderbuffers(1, depthbufferVertBuffer);
        checkGlError("FB 2 - glGenRenderbuffers");
        depthbufferVertHandle = depthbufferVertBuffer.get(0);

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthbufferVertHandle);
        checkGlError("FB 2 - glBindRenderbuffer");
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mBloomFBWidth, mBloomFBHeight);
        checkGlError("FB 2 - glRenderbufferStorage");
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthbufferVertHandle);
        checkGlError("FB 2 - glFramebufferRenderbuffer");
        int framebufferVertStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (framebufferVertStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.d(TAG, "Error creating framebufer 2: " + framebufferVertStatus);
        }
        
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);

        // The quad is copied into direct memory because glVertexAttribPointer reads client arrays
        // through a native address.
        mTriangleVerticesVignette = ByteBuffer.allocateDirect(mQuadTriangles.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTriangleVerticesVignette.put(mQuadTriangles).position(0);
	}

	@Override
	public void freeGLResources() {
	}

	@Override
	protected void loadTextures() {
		
	}

	@Override
	protected void loadModels() {
	}

	@Override
	public void setYOffset(float yOffset) {
		this.yOffset=yOffset;		
	}

	@Override
	public void setXOffset(float xOffset) {
	}
	
	/**
	 * Sets an impulse that onDrawFrame then decays. With speedMultiplier 1 and autoRotationSpeed 1
	 * it is +30 or -30; only the sign of speed matters.
	 */
	public void changeSpeed(float speed) {
		float impulse=speedMultiplier*CAMERA_ROTATION_IMPULSE;
		if (speed<0) {
			rotationImpulse=-impulse/autoRotationSpeed;
		} else {
			rotationImpulse=impulse/autoRotationSpeed;
		}
	}
	
    @Override
    
    public void setOrientationCoeffY(float y) {

    	super.setOrientationCoeffY(y);
    	
    	// Maps y in 0..1 to pitch degrees: y=0.5 gives 0, y=0 gives 90 (clamped to 85) and y=1
    	// gives -90 (clamped to -10).
    	anglePitch=clamp(-(y-0.5f)*180,-10,85);
    }
    
    /**
     * Projects a world point with whatever mMVPMatrix holds, so the caller must set it first. The
     * result divides clip x and y by clip z: x=2, y=0, z=4 gives 0.5. Points with negative z
     * return 1000.
     */
    public float calcDistanceToScreenCenter(float posx, float posy, float posz) {
        point[0] = posx; point[1] = posy; point[2] = posz;
        point[3] = 1;

        Matrix.multiplyMV(point, 0, mMVPMatrix, 0, point, 0);

   		if (0.0f>point[2]) { //object is behind camera
			return 1000.0f;
		}

        return (float) Math.sqrt(point[0]/point[2]*(point[0]/point[2])+point[1]/point[2]*(point[1]/point[2]));
    }

	public void setCharacters(boolean bCharacters) {
		this.bCharacters=bCharacters;
	}

	public void setInsects(boolean bInsects) {
		this.bInsects=bInsects;
	}

	public void setCameraMode(CameraMode cameraMode) {
		this.cameraMode=cameraMode;
	}

	/**
	 * Constructs the programs the draw passes call use() on. It must run before the first frame,
	 * since no pass checks these fields for null.
	 */
	@Override
	protected void createShaders() {
		shaderDiffuse=new DiffuseShader();

        shaderVertexVignette=new VertexVignetteShader();

        shaderFastBlur=new FastBlurShader();

        shaderLM = new LMShader();
        shaderLMHDR = new LMHDRShader();
        shaderLMHDRAlpha = new LMHDRAlphaShader();
        shaderLMHDRAlphaAnimated = new LMHDRAlphaAnimatedShader();
        shaderLMHDRTerrain = new LMHDRTerrainShader();
        
        shaderSmoke=new SmokeShader();
        shaderDiffuseColored=new DiffuseColoredShader();
        shaderAlphaColored=new AlphaColoredShader();
        shaderExternalAT=new ExternalATShader();

        shaderFirefly=new FireflyShader();
        shaderPointSpriteScaledColored=new PointSpriteScaledColoredShader();
        shaderPointSprite=new PointSpriteShader();

        //DOF
        shaderLMHDRDOF = new LMHDRDOFShader();
        shaderLMHDRTerrainDOF = new LMHDRTerrainDOFShader();
        shaderLMHDRAlphaAnimatedDOF = new LMHDRAlphaAnimatedDOFShader();
        shaderLMHDRAlphaDOF = new LMHDRAlphaDOFShader();
	}

	public void setDOF(boolean bDOF) {
		this.bDOF=bDOF;
	}

	public void setReloadScene(boolean bReloadScene) {
		this.bReloadScene=bReloadScene;
	}
}
