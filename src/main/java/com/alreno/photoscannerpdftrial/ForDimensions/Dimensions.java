/*
 * Provides the page-editing View of a scanner app. It fits a working bitmap to the screen and lets
 * the user drag a four-corner quad over it. It seeds that quad by finding the page outline in a
 * Sobel edge map of a quarter-size preview. From the quad it applies an axis-aligned crop, a
 * perspective warp, a resize, or colour and threshold filters. Most state is static and shared:
 * mainBitmap is the working image, editedBitmap a filtered, resized or colour-cached copy, and the
 * flags usingScaled, cropDirty, transformDirty and filterDirty say which of the two holds the
 * newest pixels. onDraw lays the frame out through drawFrame and initLayout on its first pass and
 * then renders by editMode (0 crop, 1 perspective, 2 scale), while onTouch routes pointer events
 * to corner, edge, pan and pinch handlers that all edit the shared corners array in screen pixels.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.leptonica.android.AdaptiveMap;
import com.googlecode.leptonica.android.Binarize;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.WriteFile;
import com.alreno.photoscannerpdftrial.BinarizeScript;
import com.alreno.photoscannerpdftrial.BrightnessView;
import com.alreno.photoscannerpdftrial.ContrastScript;
import com.alreno.photoscannerpdftrial.ConvertScript;
import com.alreno.photoscannerpdftrial.EdgeScript;
import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.FilterView;
import com.alreno.photoscannerpdftrial.ForEditTextImage.EditTextImage;
import com.alreno.photoscannerpdftrial.ScanPage;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.GrayscaleKernel;
import com.alreno.photoscannerpdftrial.ImageConversionParallelScript;
import com.alreno.photoscannerpdftrial.ImageConversionScript;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.SharpenScript;
import com.alreno.photoscannerpdftrial.SmoothScript;
import com.alreno.photoscannerpdftrial.SobelFilterScript;
import com.alreno.photoscannerpdftrial.SobelKernel;
import com.alreno.photoscannerpdftrial.ThresholdScript;
import com.alreno.photoscannerpdftrial.TransformScript;
import com.alreno.photoscannerpdftrial.Utils.GlBitmapLimits;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Registers itself as its own OnTouchListener in the constructor, so every touch on the view
 * reaches onTouch. Drawing and touch handling branch on the same flags (editMode, isCropped,
 * cropMode, scaleToggle), so a change to one side's mode logic needs the matching change on the
 * other.
 */
public class Dimensions extends View implements View.OnTouchListener {
    public static int screenHeight;
    public static int displayDensity;
    /**
     * Static ImageView that shows a screen-fitted copy of the current bitmap while this view draws
     * only the overlays. drawFrame and ACTION_UP make it visible. setContrast, setBrightness and
     * scaleByTouch hide it so that what this canvas draws shows through.
     */
    public static ImageView previewImage;
    /**
     * RenderScript context shared by every kernel and allocation in this class; each constructed
     * Dimensions replaces it with a new context.
     */
    public static RenderScript renderScript;
    /**
     * Scratch allocation reassigned by every RenderScript pass. applySobelEdges swaps its role
     * with outputAllocation: the blur writes here, the grayscale pass reads it, and the Sobel pass
     * writes its result back here.
     */
    public static Allocation inputAllocation;
    /**
     * Scratch destination allocation; its element type depends on the last pass (RGBA for filters
     * and warps, F32 for the grayscale stage), so read it only right after the pass that filled
     * it.
     */
    public static Allocation outputAllocation;
    public static GrayscaleKernel grayscaleKernel;
    public static SobelFilterScript sobelFilterScript;
    public static ConvertScript convertScript;
    public static ContrastScript contrastScript;
    public static SmoothScript smoothScript;
    public static BinarizeScript binarizeScript;
    public static SharpenScript sharpenScript;
    public static boolean ready;
    public static boolean pendingLoad;
    /**
     * Editing mode read by both drawing and touch code: 0 draws square crop handles, 1 the
     * perspective quad with round handles, 2 the resize frame with a red centre dot. In gallery
     * mode, tapping the centre handle cycles it 0, 1, 2, 0.
     */
    public static int editMode;
    /**
     * Set by applyColorFilter whenever it runs, before its visibility check.
     */
    public static boolean canvasReady;
    public static ThresholdScript thresholdScript;
    /**
     * Float (F32) type builder for the grayscale stage of the Sobel passes. initFilterScripts
     * treats null as "scripts not built yet", and applySobelEdges replaces it with a builder sized
     * to the preview.
     */
    public static Type.Builder typeBuilder;
    /**
     * When true, the next loadPreview takes corners from cornerSet instead of running edge
     * detection, then clears this flag so the saved corners apply only once.
     */
    public static boolean useCornerSet;
    public static boolean drawRequested;
    /** Auto-perspective option (pref "AutoCorrect"). */
    public static boolean autoCorrectEnabled = false;
    /** Fit a loaded page to the screen, downscaling it only when it is larger. */
    public static boolean scaleToScreen = true;
    /** Set when the page slider is opened from the gallery (OpenPagerTask). */
    public static boolean fromGallery;
    public static boolean maxSizeQueried;
    /** Index in GalleryView.pageList of the page last decoded into mainBitmap. */
    public static int pageIndex;
    public static boolean isEditMode;
    public static boolean isPreviewReady;
    /**
     * Edge kernel used by applySobelEdges on the preview; initScripts builds it from a raw
     * resource alongside grayscaleKernel.
     */
    static SobelKernel sobelKernel;
    /**
     * Created anew on every applyBlur call with a U8_4 element, which matches the ARGB_8888
     * preview bitmaps it blurs.
     */
    private static ScriptIntrinsicBlur blurScript;
    /**
     * Normal colour for the quad outline and handles; setColorForPaint switches all three quad
     * paints to redColor while hasInvertedLoop reports a crossed quad, and back again.
     */
    public static int blueColor;
    public static int redColor;
    public static int screenWidth;
    /**
     * Vertical toast offset as a fraction of screen size. showToast applies it to the shorter
     * screen side and showToastSwapped to the longer, so 0.15 on a 1080 × 1920 screen lifts the
     * toast 162 px in one and 288 px in the other.
     */
    public static float toastOffset = 0.15F;
    /**
     * Saved corner set that loadPreview rescales to the current viewWidth, viewHeight and origin
     * and copies into corners when useCornerSet is set; an empty set falls back to edge detection.
     */
    public static CornerSet cornerSet = null;
    /**
     * Share of finger travel a dragged corner follows in moveCornerByTouch: a 50 px move shifts
     * the corner 30 px, which makes fine placement easier than a 1:1 drag.
     */
    public static float moveFactor = 0.6F;
    /**
     * Loupe size coefficient read by CornerLoupe; 1 leaves the loupe at its base fractions of the
     * view.
     */
    public static float scaleFactor = 1.0F;
    /**
     * The output aspect ratio, passed to quadPerspective.configure and used by computeOutputSize.
     */
    public static float aspectFactor = 1.4148571F;
    /**
     * Full-resolution working image. A crop, warp, rotation or filter commit replaces the
     * reference instead of editing pixels in place, so code holding the old reference keeps the
     * old image.
     */
    public static Bitmap mainBitmap = null;
    /**
     * Written only by updateBitmapScale, which shrinks mainBitmap by the factor
     * GlBitmapLimits.getSafeScale returns.
     */
    public static Bitmap scaledBitmap = null;
    /**
     * Second image buffer. It holds filter output, a resized preview (a fifth of target size while
     * dragging, full target size after lift), or the colour-filter cache; the dirty flags and
     * usingScaled tell when it is newer than mainBitmap.
     */
    public static Bitmap editedBitmap = null;
    /**
     * Quarter-size copy of the page that applySobelEdges overwrites with an edge map, where
     * non-black pixels mark edges. detectCorners samples it, and cropToQuad and rotate keep it
     * aligned with mainBitmap.
     */
    public static Bitmap previewBitmap = null;
    /**
     * Perspective mapping shared by the warp paths: prepareQuadPerspective configures it from the
     * corners, and its columnCount and rowCount size the warped output bitmap.
     */
    public static QuadPerspective quadPerspective = new QuadPerspective();
    /**
     * Set after a successful perspective warp. It switches drawing to drawCroppedFrame and touch
     * handling to the scaleToggle and onTouchDownAlt pair; reset() clears it.
     */
    public static boolean isCropped = false;
    public static boolean needsSave = true;
    /**
     * saveCurrentImage writes a file only while this is set and clears it only after a successful
     * write; every bitmap-changing operation sets it again.
     */
    public static boolean imageChanged = true;
    /**
     * While true, onDraw draws the cropRect part of the bitmap stretched over the view instead of
     * the handles. A single-finger ACTION_MOVE then pans cropRect instead of dragging corners.
     */
    public static boolean isCropDragging = false;
    public static boolean hasInitiatedScaling = false;
    /**
     * Which layout orientation screenTransform currently uses. The fit methods only set 0
     * (upright) or 1 (axes rotated a quarter turn); rotateLayoutPortrait and rotateLayoutLandscape
     * branch on values 0 to 3.
     */
    public static int rotationIndex = 0;
    public static boolean openCvReady = false;
    /**
     * True after updateScaleFactors had to shrink previewScale because the bitmap was larger than
     * the screen.
     */
    public static boolean scaleChanged = false;
    /**
     * Remembers whether the quad is currently shown as valid, so updateLoopMessage toasts and
     * recolours only when the state flips rather than on every move event.
     */
    public static boolean goodLoop = true;
    /**
     * Paint carrying the ColorMatrixColorFilter built by setContrast and setBrightness; onDraw
     * draws live adjustments with it and applyColorFilter bakes them in with it.
     */
    public static Paint colorFilterPaint = new Paint();
    /**
     * True once prepareCacheCanvas has built cacheCanvas. Every filter method clears it, so the
     * next colour bake rebuilds the cache from the new image.
     */
    public static boolean cacheCanvasReady = false;
    /**
     * Which bitmap cacheCanvas targets. When true, the cache is drawn on mainBitmap with
     * editedBitmap as the source. When false, it is drawn on editedBitmap with mainBitmap as the
     * source.
     */
    public static boolean showScaled = true;
    public ImageConversionScript conversionScript;
    public ImageConversionParallelScript parallelScript;
    /**
     * Finger travel projected on edgeDir during an edge drag, kept between the two corner updates
     * in updateCornerFromTouch.
     */
    float dotValue;
    /**
     * Destination rectangle of the corner magnifier, sized by computeHandleSizes; iconBounds is
     * the same rectangle grown by 5 px and drawn first with backgroundPaint as its frame.
     */
    public Rect iconRect;
    public Rect iconBounds;
    /**
     * When true, onDraw skips drawModeCorners in gallery mode, so no handles are drawn.
     */
    public boolean cameraMode;
    public boolean wasApplied;
    private Toast toast;
    /**
     * Per-pixel multiplier that updateCropRect resets; scaleCropRect multiplies the pinch delta by
     * the visible crop width and this value, so zoom speed scales with how much of the bitmap is
     * shown.
     */
    private float cropScale;
    /**
     * Magnification text built in onDraw while zoomed: bitmap width over visible crop width, so a
     * 4000 px bitmap showing 1000 px gives "x4.0".
     */
    private String scaleLabel;
    private float contrastOffset;
    private String tempDirPath;
    String currentImagePath;
    String pendingBitmapPath;
    boolean isBitmapDirty;
    boolean hasPendingEdit;
    boolean hasPendingCrop;
    private int viewWidth;
    private int viewHeight;
    /**
     * View width over view height, refreshed in updateViewTransform and initLayout. The fit
     * methods and selectScaleCorner compare image aspects against it.
     */
    private float viewAspect;
    /**
     * viewHeight over viewWidth. scaleCropRect adjusts the crop's top and bottom so its height
     * stays this multiple of its width and the zoomed view is not stretched.
     */
    private float cropAspect;
    /**
     * Derived in initLayout from the view size: handleRadius is 1/120 of the height (portrait) or
     * width, handleSize three times that, circleRadius 1.3 × handleSize and touchRadius twice
     * circleRadius. On a 1920 px tall view this gives 16, 48, 62.4 and 124.8.
     */
    private int handleSize;
    private int handleRadius;
    private float circleRadius;
    private float touchRadius;
    TransformScript transformScript;
    EdgeScript edgeScript;
    /**
     * Set by the fit methods; true when the image is fitted to the view's width. The rotate layout
     * methods read it to choose between width-fitted and height-fitted frames.
     */
    public boolean isWide;
    public int srcHeight;
    public int srcWidth;
    /**
     * Size of the fitted image in screenTransform's own frame, so the two swap when the layout is
     * rotated. clampCornersToBounds clamps corners to it, and the rotate layout methods use old
     * over new bounds as scale factors.
     */
    float boundWidth;
    float boundHeight;
    public boolean initialized = false;
    public EditTextImage editTextImage = null;
    /** The hint shown over the canvas while text is typed (EditTextFinishListener). */
    public View hintView;
    /**
     * One state per tracked pointer; the code handles at most two pointers. State 0 always takes
     * the first pointer down.
     */
    private TouchState[] touchStates = new TouchState[2];
    /**
     * The quad in screen pixels. resetCorners builds them from the offsets (0,0), (viewWidth,0),
     * (viewWidth,viewHeight) and (0,viewHeight) in that order, so going from index i to i+1 walks
     * the edges in order. Many methods copy into these instances instead of replacing them.
     */
    private Vec2[] corners = new Vec2[4];
    /**
     * Corners as seen through a copy of screenTransform, written by saveCornerBackup after layout
     * and auto-detection.
     */
    private Vec2[] cornerBackup = new Vec2[4];
    /**
     * Edge midpoints, index i lying between corner i and corner i+1. Both drawing methods
     * recompute them, so onTouchDown's hit tests use the positions last drawn.
     */
    private Vec2[] midPoints = new Vec2[4];
    /**
     * Edge-drag geometry set in onTouchDown. edgeDir is the unit direction from the touched
     * midpoint to the opposite one. dirX and dirY are the unit directions of the two sides along
     * which the dragged edge's corners slide.
     */
    private Vec2 edgeDir = new Vec2();
    private Vec2 dirX = new Vec2();
    private Vec2 dirY = new Vec2();
    /**
     * Mean of the four corners, recomputed on each draw; a tap within touchRadius of it switches
     * modes instead of grabbing a handle.
     */
    private Vec2 centerPoint = new Vec2();
    /**
     * In the capture flow, true drags corners freely for a perspective quad and false keeps an
     * axis-aligned crop rectangle; onTouchDown toggles it from the centre handle.
     */
    public boolean cropMode = true;
    /**
     * After a perspective warp (isCropped), true shows crop handles and false the resize mode; the
     * centre handle toggles it.
     */
    public boolean scaleToggle = true;
    public boolean canEdit = true;
    /**
     * Set by rotate. The next draw then skips resetCorners and keeps the corners rotate already
     * moved, then clears the flag.
     */
    public boolean rotated = false;
    /**
     * Output size chosen in scale mode. It is reset to mainBitmap's size whenever mode 2 is drawn
     * fresh, and scaleByTouch updates it so that width × height stays close to mainBitmap's pixel
     * count.
     */
    int targetWidth = 0;
    int targetHeight = 0;
    /**
     * screenTransform maps the fitted, possibly rotated image frame; cornerTransform is a copy
     * used for backups; viewTransform is a pure translation to the image's top-left on screen.
     */
    AffineTransform screenTransform = new AffineTransform();
    AffineTransform cornerTransform = new AffineTransform();
    AffineTransform viewTransform = new AffineTransform();
    /**
     * The image's on-screen rectangle; onDraw stretches bitmaps into it.
     */
    RectF boundsRect = new RectF();
    public Paint backgroundPaint = new Paint(Color.BLACK);
    /**
     * Passed to drawMagnifier as its zoom, so the magnifier shows the image at three times its
     * on-screen size.
     */
    private float stripeWidth = 3.0F;
    /**
     * True while a resize drag is in progress, so onDraw stretches the fifth-size editedBitmap
     * into the view; ACTION_UP replaces it with the full-size result and clears this flag.
     */
    private boolean showEditedPreview = false;
    private RectF prevBounds = new RectF();
    /**
     * Whether previewBitmap already holds an edge map for this image. reset() clears it so the
     * next image gets a new preview.
     */
    private boolean previewLoaded = false;
    public boolean layoutChanged = false;
    Handler handler = new InvalidateHandler(this);
    Vec2 tmpVec = new Vec2();
    /**
     * Set when the centre handle is tapped. The draw methods then refresh the corners and the
     * working bitmap, and clear it.
     */
    public boolean touchDirty = false;
    /**
     * Set by applyCrop; the next draw resets corners to the new image frame and clears it.
     */
    public boolean cropApplied = false;
    Rect layoutRect = null;
    Rect tmpRect = new Rect();
    /**
     * When true and the view is initialized, onDraw draws only OCR regions, through drawLayout.
     */
    public boolean canOverlay = false;
    Paint overlayPaint = new Paint();
    boolean hasEdited = false;
    Vec2 tmpPoint = new Vec2();
    /**
     * True when editedBitmap holds a resized copy from scaleByTouch, so layout, hit tests and
     * saves use its size instead of mainBitmap's.
     */
    public boolean usingScaled = false;
    /**
     * Lets the "image too small" toast show once per blocked drag; reset when a permitted drag
     * goes through or a drag ends.
     */
    public boolean canWarnSmall = true;
    /**
     * Visible part of the bitmap in bitmap pixels while zoomed; updateCropRect resets it to the
     * whole bitmap.
     */
    public RectF cropRect = new RectF();
    /**
     * Which bitmap borders the last pinch-out reached; scaleCropRect uses them to decide when the
     * crop spans the whole image again.
     */
    private boolean hitRight = false;
    private boolean hitLeft = false;
    private boolean hitTop = false;
    private boolean hitBottom = false;
    /**
     * Pinch centre passed to scaleCropRect, rebuilt from the tracked pointers on every move and
     * pointer-down.
     */
    Vec2 lastTouch = new Vec2();
    Vec2 curTouch = new Vec2();
    int pointerCount = 0;
    /**
     * True while the current two-pointer move is treated as a pinch rather than two corner drags;
     * recomputed on each ACTION_MOVE.
     */
    boolean multiTouch = false;
    /**
     * Gain and offsets of the colour matrix; setContrast and setBrightness each recompute the
     * whole matrix from all three, so either slider keeps the other's effect.
     */
    private float contrastScale = 1.0F;
    private float brightnessOffset = 0.0F;
    ColorMatrix colorMatrix = new ColorMatrix();
    /**
     * Canvas over the colour-cache target bitmap, built by prepareCacheCanvas; reset() drops it.
     */
    public Canvas cacheCanvas = null;
    /**
     * Set when applyColorFilter baked colour changes into editedBitmap, so later steps treat
     * editedBitmap as the newest image.
     */
    public boolean filterDirty = false;
    /**
     * Set by the RenderScript and Leptonica filter methods once editedBitmap holds their output.
     */
    public boolean cropDirty = false;
    /**
     * Set when a filter started from a resized editedBitmap, so later steps keep treating
     * editedBitmap as newer than mainBitmap.
     */
    public boolean transformDirty = false;
    Vec2 offsetVec = new Vec2();
    /**
     * Receives every non-text touch event before onTouch's own switch.
     */
    GestureDetector gestureDetector;
    private Paint accentPaint;
    private Paint shadePaint;
    public Paint fillPaint;
    public Paint linePaint;
    public Paint handleFillPaint;
    private Paint redPaint;
    public Paint dimPaint;
    public Paint guidePaint;
    Paint strokePaint;
    /**
     * Quad outline reused for clipping; reset before each draw so segments never pile up.
     */
    private Path clipPath;
    /**
     * Cosine between each sliding side and edgeDir, set on touch-down; updateCornerFromTouch
     * multiplies finger travel by them.
     */
    private float stepX;
    private float stepY;
    /**
     * RGBA_8888 type builder for the warp output; the warp paths set X and Y to quadPerspective's
     * size before each allocation.
     */
    public Type.Builder builder;
    /**
     * While true, onDraw skips handle drawing and touch-down and move handlers leave the corners
     * alone.
     */
    public boolean skipDraw;
    /**
     * True for normal drawing. onSizeChanged sets it false so the next onDraw goes through
     * drawFrame, and initLayout then carries the corners into the new frame and skips initScripts.
     */
    private boolean needsLayout;

    public Dimensions(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering here means touch handling works as soon as the view is inflated, without any
        // setup call.
        setOnTouchListener(this);
        // Each new view creates a context and overwrites the static one, so older allocations
        // belong to a different context than later ones.
        renderScript = RenderScript.create(context);
        // The thread-pool executor lets this task run in parallel with other AsyncTasks rather
        // than queue behind them on the default serial executor.
        new InitObjectsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // setLayerType exists from API 11. A software layer keeps clipPath with
        // Region.Op.DIFFERENCE working, which the quad drawing needs and which older
        // hardware-accelerated canvases do not support.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The gesture listener gets a reference to this view, which is why startMove is exposed
        // through access$200.
        gestureDetector = new GestureDetector(context, new DimensionsGestureListener(this));
        blueColor = context.getResources().getColor(com.photomyne.albumscanner.R.color.blueAndroid);
        redColor = context.getResources().getColor(com.photomyne.albumscanner.R.color.redExMarkers);
        accentPaint = new Paint();
        accentPaint.setColor(Color.parseColor("#33B5E5"));
        accentPaint.setAntiAlias(true);
        accentPaint.setStrokeWidth(3.0F);
        shadePaint = new Paint();
        shadePaint.setColor(Color.BLACK);
        shadePaint.setAlpha(70);
        // fillPaint, linePaint and handleFillPaint all start blue and change together in
        // setColorForPaint. handleFillPaint is translucent (alpha 120) for the outer handle area,
        // and fillPaint is opaque for the inner dot.
        fillPaint = new Paint();
        fillPaint.setColor(blueColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(255);
        linePaint = new Paint();
        linePaint.setColor(blueColor);
        linePaint.setStrokeWidth(4.0F);
        linePaint.setAlpha(255);
        linePaint.setAntiAlias(true);
        handleFillPaint = new Paint();
        handleFillPaint.setColor(blueColor);
        handleFillPaint.setAntiAlias(true);
        handleFillPaint.setAlpha(120);
        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setAlpha(100);
        redPaint.setAntiAlias(true);
        // Drawn with drawPaint after the canvas is clipped to the outside of the quad, dimming
        // everything outside it.
        dimPaint = new Paint();
        dimPaint.setColor(Color.BLACK);
        dimPaint.setAlpha(150);
        // Crosshair lines inside the magnifier.
        guidePaint = new Paint();
        guidePaint.setColor(blueColor);
        guidePaint.setStrokeWidth(5.0F);
        // Outline paint for OCR regions in drawLayout.
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3.0F);
        clipPath = new Path();
        stepX = 0.0F;
        stepY = 0.0F;
        layoutRect = new Rect();
        // Fills the arrays once. Later code copies values into these Vec2 instances instead of
        // replacing them, so they must exist before any layout or touch.
        for (int i = 0; i < 4; i++) {
            corners[i] = new Vec2();
            cornerBackup[i] = new Vec2();
            midPoints[i] = new Vec2();
        }
        // Both pointer states start reset so the first ACTION_DOWN finds state 0 free.
        for (int i = 0; i < touchStates.length; i++) {
            touchStates[i] = new TouchState();
            touchStates[i].reset();
        }
        // Mipmaps off because the output allocation is copied into a plain bitmap; the size is set
        // per warp.
        builder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
        builder.setMipmaps(false);
        // Needs display metrics and MainScreen.orientationMode; it sets iconRect, which
        // drawMagnifier reads on any corner drag.
        computeHandleSizes();
        editTextImage = new EditTextImage(context, attrs);
        skipDraw = false;
        // True so the first drawFrame runs initScripts and builds the detection kernels.
        needsLayout = true;
    }

    /**
     * Sizes the output for a degenerate quad so it keeps about the source's pixel count with sides
     * in aspectFactor ratio; the longer side goes to columns or rows depending on whether the
     * quad's averaged vertical sides are longer than its horizontal ones. Example: a 3000 × 4000
     * source gives side = √(12,000,000 × 1.4148571) ≈ 4120 and 4120 / 1.4148571 ≈ 2912, so 4120 ×
     * 2912 ≈ 12 million pixels.
     */
    private void computeOutputSize() {
        float horizontalLength = (corners[0].difference(corners[1]).length() + corners[2].difference(corners[3]).length()) / 2.0F;
        if ((corners[1].difference(corners[2]).length() + corners[0].difference(corners[3]).length()) / 2.0F > horizontalLength) {
            double side = Math.sqrt((double) mainBitmap.getWidth() * mainBitmap.getHeight() * aspectFactor);
            quadPerspective.columns = (int) side;
            quadPerspective.rows = (int) (side / aspectFactor);
        } else {
            double side = Math.sqrt((double) mainBitmap.getWidth() * mainBitmap.getHeight() * aspectFactor);
            quadPerspective.rows = (int) side;
            quadPerspective.columns = (int) (side / aspectFactor);
        }
    }

    private Exception applyOpenCvPerspective() {
        return null;
    }

    /**
     * Warps mainBitmap into a columnCount × rowCount bitmap with conversionScript. It returns the
     * exception instead of throwing, so applyCrop can move the corners back on failure.
     */
    private Exception applyPerspectiveGpu() {
        Exception result;
        // With both MainScreen flags set, the warp goes through applyOpenCvPerspective instead of
        // the RenderScript path below.
        if (MainScreen.resumedOnce && MainScreen.canApplyOpenCV) {
            result = applyOpenCvPerspective();
            if (result == null) {
                updateDisplayScale();
                result = null;
            }
        } else {
            try {
                // The output size must be on the builder before the typed allocation is created;
                // columnCount and rowCount come from quadPerspective. The source enters through
                // invoke_setInputAllocation, and the output allocation is passed as both forEach_convert
                // arguments. renderScript.finish() waits for the kernel before the pixels are
                // copied out.
                builder.setX(quadPerspective.columnCount);
                builder.setY(quadPerspective.rowCount);
                // syncAll pushes the bitmap's pixels into the script-side copy before the kernel
                // reads the allocation through setInputAllocation.
                inputAllocation = Allocation.createFromBitmap(renderScript, mainBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                inputAllocation.syncAll(Allocation.USAGE_SCRIPT);
                outputAllocation = Allocation.createTyped(renderScript, builder.create());
                conversionScript.invoke_setInputAllocation(inputAllocation);
                quadPerspective.fillKernelParams(conversionScript, renderScript);
                conversionScript.forEach_convert(outputAllocation, outputAllocation);
                renderScript.finish();
                // The warped pixels go into a new ARGB_8888 bitmap that replaces mainBitmap. If
                // any step above throws, mainBitmap keeps the unwarped image.
                mainBitmap = Bitmap.createBitmap(quadPerspective.columnCount, quadPerspective.rowCount, Bitmap.Config.ARGB_8888);
                outputAllocation.copyTo(mainBitmap);
            } catch (Exception e) {
                return e;
            }
            // The image size changed, so screenTransform, viewTransform and the fitted bounds are
            // recomputed for the new bitmap.
            updateDisplayScale();
            result = null;
        }
        return result;
    }

    /**
     * Same flow as applyPerspectiveGpu but through parallelScript. Here fillGridParams receives
     * the corners before the output size is read, so columnCount and rowCount go to the builder
     * only after that call.
     */
    private Exception applyPerspectiveCpu() {
        Exception result;
        if (MainScreen.resumedOnce && MainScreen.canApplyOpenCV) {
            result = applyOpenCvPerspective();
            if (result == null) {
                updateDisplayScale();
                result = null;
            }
        } else {
            try {
                inputAllocation = Allocation.createFromBitmap(renderScript, mainBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                inputAllocation.syncAll(Allocation.USAGE_SCRIPT);
                parallelScript.invoke_setInputAllocation(inputAllocation);
                quadPerspective.fillGridParams(parallelScript, renderScript, corners);
                builder.setX(quadPerspective.columnCount);
                builder.setY(quadPerspective.rowCount);
                outputAllocation = Allocation.createTyped(renderScript, builder.create());
                parallelScript.forEach_convert(outputAllocation, outputAllocation);
                renderScript.finish();
                mainBitmap = Bitmap.createBitmap(quadPerspective.columnCount, quadPerspective.rowCount, Bitmap.Config.ARGB_8888);
                outputAllocation.copyTo(mainBitmap);
            } catch (Exception e) {
                return e;
            }
            updateDisplayScale();
            result = null;
        }
        return result;
    }

    /**
     * Letterboxes the current bitmap (editedBitmap while usingScaled) into the view with integer
     * arithmetic. Example: view 1080 × 1920 (aspect 0.5625) and bitmap 3000 × 4000 (0.75) is
     * wider, so viewHeight = 1080 × 4000 / 3000 = 1440 and the origin is (0, 240).
     */
    private void updateViewTransform() {
        viewAspect = (float) getWidth() / getHeight();
        if (!usingScaled) {
            if ((float) mainBitmap.getWidth() / mainBitmap.getHeight() > viewAspect) {
                viewHeight = getWidth() * mainBitmap.getHeight() / mainBitmap.getWidth();
                viewTransform.origin.set(0.0F, (getHeight() - viewHeight) / 2);
                viewWidth = getWidth();
            } else {
                viewWidth = getHeight() * mainBitmap.getWidth() / mainBitmap.getHeight();
                viewTransform.origin.set((getWidth() - viewWidth) / 2, 0.0F);
                viewHeight = getHeight();
            }
        } else if ((float) editedBitmap.getWidth() / editedBitmap.getHeight() > viewAspect) {
            viewHeight = getWidth() * editedBitmap.getHeight() / editedBitmap.getWidth();
            viewTransform.origin.set(0.0F, (getHeight() - viewHeight) / 2);
            viewWidth = getWidth();
        } else {
            viewWidth = getHeight() * editedBitmap.getWidth() / editedBitmap.getHeight();
            viewTransform.origin.set((getWidth() - viewWidth) / 2, 0.0F);
            viewHeight = getHeight();
        }
        // Identity axes make viewTransform a pure translation by origin, which is what the clamps
        // against 0..viewWidth and 0..viewHeight elsewhere depend on.
        viewTransform.axisX.set(1.0F, 0.0F);
        viewTransform.axisY.set(0.0F, 1.0F);
        viewTransform.updateOffset();
    }

    /**
     * Refreshes viewTransform first so the projection matches the current layout, then leaves each
     * corner projected and clamped into the image-local rectangle. prepareQuadPerspective and
     * cropToQuad expect corners in that form, so applyCrop calls this first.
     */
    private void clampCornerPoints() {
        updateViewTransform();
        for (int i = 0; i < 4; i++) {
            viewTransform.projectPointInto(corners[i], corners[i]);
        }
        for (int i = 0; i < 4; i++) {
            if (corners[i].x < 0.0F) {
                corners[i].x = 0.0F;
            } else if (corners[i].x > viewWidth) {
                corners[i].x = viewWidth;
            }
            if (corners[i].y < 0.0F) {
                corners[i].y = 0.0F;
            } else if (corners[i].y > viewHeight) {
                corners[i].y = viewHeight;
            }
        }
    }

    /**
     * Cuts an axis-aligned crop from image-local corners. It takes the top-left from corner 0 and
     * the width and height from edges 0→1 and 0→3, which is exact when the corners form a
     * rectangle as moveCornerStrict keeps them. Example: mainBitmap 4000 wide and viewWidth 1000
     * give scaleX 4, so corner 0 at x 100 becomes left 400 and a 500 px edge becomes 2000 px.
     */
    private void cropToQuad() {
        float scaleX = (float) mainBitmap.getWidth() / viewWidth;
        float scaleY = (float) mainBitmap.getHeight() / viewHeight;
        int cropWidth = (int) (corners[0].difference(corners[1]).length() * scaleX);
        int cropHeight = (int) (corners[0].difference(corners[3]).length() * scaleY);
        int left = (int) (scaleX * corners[0].x);
        int top = (int) (scaleY * corners[0].y);
        mainBitmap = Bitmap.createBitmap(mainBitmap, left, top, cropWidth, cropHeight);
        // A loaded edge-map preview is cropped with the same corners so detection stays aligned
        // with the new image; otherwise a new quarter-size preview is made from the cropped bitmap
        // and turned into an edge map.
        if (previewLoaded) {
            float previewScaleX = (float) previewBitmap.getWidth() / viewWidth;
            float previewScaleY = (float) previewBitmap.getHeight() / viewHeight;
            int previewWidth = (int) (corners[0].difference(corners[1]).length() * previewScaleX);
            int previewHeight = (int) (corners[0].difference(corners[3]).length() * previewScaleY);
            int previewLeft = (int) (previewScaleX * corners[0].x);
            int previewTop = (int) (previewScaleY * corners[0].y);
            previewBitmap = Bitmap.createBitmap(previewBitmap, previewLeft, previewTop, previewWidth, previewHeight);
        } else {
            previewBitmap = Bitmap.createScaledBitmap(mainBitmap, (int) (mainBitmap.getWidth() * 0.25F), (int) (mainBitmap.getHeight() * 0.25F), false);
            applySobelEdges(previewBitmap);
            previewLoaded = true;
        }
        // After the bitmap shrinks, the layout is refitted and the corners reset to the full new
        // frame.
        updateDisplayScale();
        resetCorners();
    }

    /**
     * Inverse of clampCornerPoints: it clamps image-local corners and maps them back to screen
     * pixels. applyCrop runs it on its failure paths so the handles reappear where the user left
     * them.
     */
    private void clampPointsToBounds() {
        for (int i = 0; i < 4; i++) {
            if (corners[i].x < 0.0F) {
                corners[i].x = 0.0F;
            } else if (corners[i].x > viewWidth) {
                corners[i].x = viewWidth;
            }
            if (corners[i].y < 0.0F) {
                corners[i].y = 0.0F;
            } else if (corners[i].y > viewHeight) {
                corners[i].y = viewHeight;
            }
        }
        for (int i = 0; i < 4; i++) {
            corners[i].copyFrom(viewTransform.unprojectPoint(corners[i]));
        }
    }

    /**
     * MainScreen.orientationMode 0 chooses the portrait rules; any other value uses the landscape
     * rules.
     */
    private void updateDisplayScale() {
        if (MainScreen.orientationMode == 0) {
            fitScalePortrait();
        } else {
            fitScaleLandscape();
        }
        updateViewTransform();
    }

    /**
     * Sets screenTransform, boundWidth, boundHeight and rotationIndex in landscape mode, using the
     * viewAspect left by the last updateViewTransform. Example: view 1080 × 1920 (viewAspect
     * 0.5625, inverse 1.778); an image of aspect 1.5 is wide but below 1.778, so it is fitted
     * upright to width with fittedHeight 720 and origin y 600. An image of aspect 2.0 takes the
     * rotated branch.
     */
    private void fitScaleLandscape() {
        float imageAspect = (float) mainBitmap.getWidth() / mainBitmap.getHeight();
        isWide = imageAspect > viewAspect;
        if (isWide) {
            // Rotated layout: axisX points up the screen, so the origin sits at the fitted image's
            // lower edge ((height + fittedHeight) / 2) and the bounds swap.
            if (imageAspect > 1.0F / viewAspect) {
                isWide = false;
                float fittedHeight = (float) getWidth() * mainBitmap.getHeight() / mainBitmap.getWidth();
                screenTransform.origin.set(0.0F, (getHeight() + fittedHeight) / 2.0F);
                screenTransform.axisX.set(0.0F, -1.0F);
                screenTransform.axisY.set(1.0F, 0.0F);
                screenTransform.updateOffset();
                boundWidth = (int) fittedHeight;
                boundHeight = getWidth();
                rotationIndex = 1;
            } else {
                float fittedHeight = (float) getWidth() * mainBitmap.getHeight() / mainBitmap.getWidth();
                screenTransform.origin.set(0.0F, (getHeight() - fittedHeight) / 2.0F);
                screenTransform.axisX.set(1.0F, 0.0F);
                screenTransform.axisY.set(0.0F, 1.0F);
                screenTransform.updateOffset();
                boundWidth = getWidth();
                boundHeight = (int) fittedHeight;
                rotationIndex = 0;
            }
        } else {
            float fittedWidth = (float) getHeight() * mainBitmap.getWidth() / mainBitmap.getHeight();
            screenTransform.origin.set((getWidth() - fittedWidth) / 2.0F, 0.0F);
            screenTransform.axisX.set(1.0F, 0.0F);
            screenTransform.axisY.set(0.0F, 1.0F);
            screenTransform.updateOffset();
            boundWidth = (int) fittedWidth;
            boundHeight = getHeight();
            rotationIndex = 0;
        }
    }

    /**
     * Portrait counterpart of fitScaleLandscape. Example: view 1080 × 1920; a 3000 × 4000 image
     * (aspect 0.75) is wider than 0.5625 and is fitted to width with height 1440 at y 240. A 2000
     * × 4000 image (aspect 0.5) has inverse 2.0 > 0.5625 and takes the rotated branch: fittedWidth
     * 960, origin (60, 1920), bounds 1920 × 960.
     */
    private void fitScalePortrait() {
        float imageAspect = (float) mainBitmap.getWidth() / mainBitmap.getHeight();
        isWide = imageAspect > viewAspect;
        if (!isWide) {
            if (1.0F / imageAspect > viewAspect) {
                isWide = true;
                float fittedWidth = (float) getHeight() * mainBitmap.getWidth() / mainBitmap.getHeight();
                screenTransform.origin.set((getWidth() - fittedWidth) / 2.0F, getHeight());
                screenTransform.axisX.set(0.0F, -1.0F);
                screenTransform.axisY.set(1.0F, 0.0F);
                screenTransform.updateOffset();
                boundHeight = (int) fittedWidth;
                boundWidth = getHeight();
                rotationIndex = 1;
            } else {
                float fittedWidth = (float) getHeight() * mainBitmap.getWidth() / mainBitmap.getHeight();
                screenTransform.origin.set((getWidth() - fittedWidth) / 2.0F, 0.0F);
                screenTransform.axisX.set(1.0F, 0.0F);
                screenTransform.axisY.set(0.0F, 1.0F);
                screenTransform.updateOffset();
                boundWidth = (int) fittedWidth;
                boundHeight = getHeight();
                rotationIndex = 0;
            }
        } else {
            float fittedHeight = (float) getWidth() * mainBitmap.getHeight() / mainBitmap.getWidth();
            screenTransform.origin.set(0.0F, (getHeight() - fittedHeight) / 2.0F);
            screenTransform.axisX.set(1.0F, 0.0F);
            screenTransform.axisY.set(0.0F, 1.0F);
            screenTransform.updateOffset();
            boundWidth = getWidth();
            boundHeight = (int) fittedHeight;
            rotationIndex = 0;
        }
    }

    /**
     * Ends any zoom: it sets boundsRect to the image's on-screen rectangle, cropRect to the whole
     * current bitmap and cropAspect to its on-screen ratio, and clears the drag flag.
     */
    private void updateCropRect() {
        boundsRect.set(viewTransform.origin.x, viewTransform.origin.y, viewTransform.origin.x + viewWidth, viewTransform.origin.y + viewHeight);
        prevBounds.set(boundsRect);
        cropRect.left = 0.0F;
        cropRect.top = 0.0F;
        if (!usingScaled) {
            cropRect.right = mainBitmap.getWidth();
            cropRect.bottom = mainBitmap.getHeight();
        } else {
            cropRect.right = editedBitmap.getWidth();
            cropRect.bottom = editedBitmap.getHeight();
        }
        cropAspect = (float) viewHeight / viewWidth;
        cropScale = 0.0009765625F;
        isCropDragging = false;
    }

    /**
     * The first call decodes the preview, builds its edge map and detects there; later calls run
     * detectCorners on the existing map. Either way the corners start from the full frame and are
     * backed up afterwards.
     */
    final void autoDetectCorners() {
        resetCorners();
        if (!previewLoaded) {
            loadPreview(true);
            previewLoaded = true;
        } else {
            detectCorners(false);
        }
        saveCornerBackup();
    }

    /**
     * cornerTransform copies screenTransform first, so the backup reflects the layout at this
     * moment even if screenTransform changes later.
     */
    private void saveCornerBackup() {
        cornerTransform.copyFrom(screenTransform);
        for (int i = 0; i < 4; i++) {
            cornerTransform.projectPointInto(corners[i], cornerBackup[i]);
        }
    }

    // A quad is rejected when it is too small, has a short side or a corner far from a right angle.
    private boolean isQuadInvalid() {
        // Starts out invalid and only clears the flag once the area, all four side lengths and all
        // four corner angles pass.
        boolean invalid = true;
        Vec2 edge1 = new Vec2(corners[1].difference(corners[0]));
        Vec2 edge2 = new Vec2(corners[2].difference(corners[1]));
        Vec2 edge3 = new Vec2(corners[3].difference(corners[2]));
        Vec2 edge4 = new Vec2(corners[0].difference(corners[3]));
        float cross1 = edge2.cross(edge1);
        float cross2 = edge3.cross(edge2);
        float cross3 = edge4.cross(edge3);
        float cross4 = edge1.cross(edge4);
        // The absolute sum of cross products of consecutive edges grows with the quad's enclosed
        // area. Below 2 % of viewWidth × viewHeight the quad is too small; for a 1080 × 1440 image
        // that limit is 31,104.
        float minArea = 2.0F * viewWidth * viewHeight * 0.01F;
        if (!(Math.abs(cross1 + cross2 + cross3 + cross4) < minArea)) {
            // Integer threshold on squared length: with viewHeight 1440 it is 207,360, so any side
            // shorter than about 455 px (viewHeight / √10) fails.
            float minLength = viewHeight * viewHeight / 10;
            // The normalised dot product is the cosine of the angle between adjacent edges; above
            // 0.3 the corner is more than about 17.5° away from square.
            if (!(edge1.lengthSquared() < minLength) && !(edge2.lengthSquared() < minLength) && !(edge3.lengthSquared() < minLength) && !(edge4.lengthSquared() < minLength)
                    && !(Math.abs(edge1.dotProduct(edge2) / (edge1.length() * edge2.length())) > 0.3F)
                    && !(Math.abs(edge2.dotProduct(edge3) / (edge2.length() * edge3.length())) > 0.3F)
                    && !(Math.abs(edge3.dotProduct(edge4) / (edge3.length() * edge4.length())) > 0.3F)) {
                // The fourth corner, between edge 4 and edge 1, gets the same 0.3 cosine test.
                float dot = edge4.dotProduct(edge1);
                float length4 = edge4.length();
                if (!(Math.abs(dot / (edge1.length() * length4)) > 0.3F)) {
                    invalid = false;
                }
            }
        }
        return invalid;
    }

    /**
     * Clamps each corner, in place, into the image rectangle. The fit methods call it so that line
     * intersections falling just off the image land on its border before validation.
     */
    private void syncCornersBy() {
        Vec2 projected = new Vec2();
        for (int i = 0; i < 4; i++) {
            viewTransform.projectPointInto(corners[i], projected);
            if (projected.x < 0.0F) {
                projected.x = 0.0F;
            } else if (projected.x > viewWidth) {
                projected.x = viewWidth;
            }
            if (projected.y < 0.0F) {
                projected.y = 0.0F;
            } else if (projected.y > viewHeight) {
                projected.y = viewHeight;
            }
            viewTransform.unprojectInto(projected, corners[i]);
        }
    }

    /**
     * Returns true when a corner is NaN or any two corners are near each other by isNear. NaN has
     * to be caught here because it comes from parallel lines (0/0) and passes both syncCornersBy
     * and isInside, since every comparison with NaN is false.
     */
    private boolean hasNaNCorner() {
        boolean result = true;
        for (int i = 0; i < 4; i++) {
            if (Float.isNaN(corners[i].x) || Float.isNaN(corners[i].y)) {
                return result;
            }
        }
        if (!corners[0].isNear(corners[1]) && !corners[0].isNear(corners[2]) && !corners[0].isNear(corners[3]) && !corners[1].isNear(corners[2])
                && !corners[1].isNear(corners[3]) && !corners[2].isNear(corners[3])) {
            result = false;
        }
        return result;
    }

    /**
     * A convex quad turns the same way at all four corners, so the four perpDot values share a
     * sign. A bow-tie or a dented quad mixes signs and counts as inverted. A zero first turn takes
     * the second branch, so there any positive later turn counts as inverted.
     */
    private boolean hasInvertedLoop() {
        boolean inverted = false;
        float turn1 = corners[2].difference(corners[1]).perpDot(corners[1].difference(corners[0]));
        float turn2 = corners[3].difference(corners[2]).perpDot(corners[2].difference(corners[1]));
        float turn3 = corners[0].difference(corners[3]).perpDot(corners[3].difference(corners[2]));
        float turn4 = corners[1].difference(corners[0]).perpDot(corners[0].difference(corners[3]));
        if (turn1 > 0.0F) {
            if (turn2 < 0.0F || turn3 < 0.0F || turn4 < 0.0F) {
                inverted = true;
            }
        } else if (turn2 > 0.0F || turn3 > 0.0F || turn4 > 0.0F) {
            inverted = true;
        }
        return inverted;
    }

    /**
     * Toasts and recolours only when the crossed state changes, so a drag that stays crossed
     * produces one message rather than one per move event.
     */
    private void updateLoopMessage() {
        if (hasInvertedLoop()) {
            if (goodLoop) {
                showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageBadLoop));
                setColorForPaint(redColor);
                goodLoop = false;
            }
        } else if (!goodLoop) {
            showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageGoodLoop));
            setColorForPaint(blueColor);
            goodLoop = true;
        }
    }

    /**
     * Returns source itself when factor is 1. Otherwise it tries up to four times, halving factor
     * after each OutOfMemoryError (0.8, 0.4, 0.2, 0.1); if every attempt fails it returns the
     * unscaled source.
     */
    public static Bitmap scaleBitmap(Bitmap source, float factor) {
        Bitmap scaled = null;
        if (factor != 1.0F) {
            int succeeded = 0;
            for (int attempt = 0; succeeded == 0 && attempt < 4; attempt++) {
                succeeded = 0;
                try {
                    scaled = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * factor),
                            (int) (source.getHeight() * factor), false);
                    succeeded = 1;
                } catch (OutOfMemoryError e) {
                    factor /= 2.0F;
                }
            }
            if (succeeded != 0) {
                source = scaled;
            }
            return source;
        }
        return source;
    }

    /**
     * Sizes scaledBitmap to the largest scale GlBitmapLimits accepts for mainBitmap.
     */
    public static void updateBitmapScale() {
        float scale = GlBitmapLimits.getSafeScale(mainBitmap);
        scaledBitmap = Bitmap.createScaledBitmap(mainBitmap, (int) (mainBitmap.getWidth() * scale), (int) (scale * mainBitmap.getHeight()), false);
    }

    /**
     * Converts the touch point to pixels of the current bitmap in tmpVec, marks a zoom drag and
     * starts ZoomInRunnable on a new thread. onDraw then draws cropRect and onTouch pans it.
     */
    private void startMove(float x, float y) {
        float localX = x - viewTransform.origin.x;
        float localY = y - viewTransform.origin.y;
        if (!usingScaled) {
            tmpVec.set(localX * mainBitmap.getWidth() / viewWidth, localY * mainBitmap.getHeight() / viewHeight);
        } else {
            tmpVec.set(localX * editedBitmap.getWidth() / viewWidth, localY * editedBitmap.getHeight() / viewHeight);
        }
        isCropDragging = true;
        new Thread(new ZoomInRunnable(this)).start();
    }

    // Picks the corner nearest to the touch point.
    private void selectCorner(float x, float y, TouchState state) {
        float distance0 = corners[0].subtracted(x, y).lengthSquared();
        float distance1 = corners[1].subtracted(x, y).lengthSquared();
        float distance2 = corners[2].subtracted(x, y).lengthSquared();
        float distance3 = corners[3].subtracted(x, y).lengthSquared();
        state.pointA.set(x, y);
        if (distance0 > distance1) {
            if (distance1 > distance2) {
                if (distance2 > distance3) {
                    state.startIndex = 3;
                } else {
                    state.startIndex = 2;
                }
            } else if (distance1 > distance3) {
                state.startIndex = 3;
            } else {
                state.startIndex = 1;
            }
        } else if (distance0 > distance2) {
            if (distance2 > distance3) {
                state.startIndex = 3;
            } else {
                state.startIndex = 2;
            }
        } else if (distance0 > distance3) {
            state.startIndex = 3;
        } else {
            state.startIndex = 0;
        }
    }

    /**
     * Replaces bitmap's pixels with an edge map: a radius-6 blur writes into a new
     * inputAllocation, the grayscale kernel writes a float outputAllocation, and the Sobel kernel
     * writes the result back into inputAllocation, which is copied over the bitmap.
     * grayscaleKernel and sobelKernel must exist first. typeBuilder is replaced with one sized to
     * this bitmap, so later filters set its size again.
     */
    public static void applySobelEdges(Bitmap bitmap) {
        outputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // No finish inside applyBlur; the finish right after it makes the blurred data ready
        // before the grayscale pass reads inputAllocation.
        applyBlur(6);
        renderScript.finish();
        typeBuilder = new Type.Builder(renderScript, Element.F32(renderScript));
        typeBuilder.setMipmaps(false);
        typeBuilder.setX(bitmap.getWidth());
        typeBuilder.setY(bitmap.getHeight());
        outputAllocation = Allocation.createTyped(renderScript, typeBuilder.create());
        grayscaleKernel.forEach_convert(inputAllocation, outputAllocation);
        renderScript.finish();
        sobelKernel.invoke_setInputAllocation(outputAllocation);
        sobelKernel.set_height(bitmap.getHeight());
        sobelKernel.set_width(bitmap.getWidth());
        sobelKernel.forEach_convert(outputAllocation, inputAllocation);
        inputAllocation.copyTo(bitmap);
        renderScript.finish();
    }

    /**
     * OCR regions are scaled to the current image rectangle once per layout, with
     * EditModeView.gridLayoutDone as the guard, and then drawn every frame.
     */
    private void drawLayout(Canvas canvas) {
        if (!EditModeView.gridLayoutDone) {
            updateViewTransform();
            MainScreen.editModeView.ocrManager.scaleRegions(viewWidth, viewHeight, viewTransform.origin);
            EditModeView.gridLayoutDone = true;
        }
        MainScreen.editModeView.ocrManager.drawOcrRegions(viewWidth, viewHeight, EditModeView.ocrBitmapWidth, EditModeView.ocrBitmapHeight, viewTransform.origin, canvas, handleFillPaint, strokePaint);
    }

    /**
     * Draws square handles at corners and midpoints: a translucent outer square of half-size
     * handleSize and an opaque inner one of half-size handleRadius. The crop style adds a centre
     * square and dims the outside of the quad; the other style draws a red centre dot.
     */
    private void drawCorners(Canvas canvas, boolean cropStyle) {
        corners[0].lerpInto(corners[1], 0.5F, midPoints[0]);
        corners[1].lerpInto(corners[2], 0.5F, midPoints[1]);
        corners[2].lerpInto(corners[3], 0.5F, midPoints[2]);
        corners[3].lerpInto(corners[0], 0.5F, midPoints[3]);
        canvas.drawLine(corners[0].x, corners[0].y, corners[1].x, corners[1].y, linePaint);
        canvas.drawLine(corners[1].x, corners[1].y, corners[2].x, corners[2].y, linePaint);
        canvas.drawLine(corners[2].x, corners[2].y, corners[3].x, corners[3].y, linePaint);
        canvas.drawLine(corners[3].x, corners[3].y, corners[0].x, corners[0].y, linePaint);
        canvas.drawRect(corners[0].x - handleSize, corners[0].y - handleSize, handleSize + corners[0].x, handleSize + corners[0].y, handleFillPaint);
        canvas.drawRect(corners[1].x - handleSize, corners[1].y - handleSize, handleSize + corners[1].x, handleSize + corners[1].y, handleFillPaint);
        canvas.drawRect(corners[2].x - handleSize, corners[2].y - handleSize, handleSize + corners[2].x, handleSize + corners[2].y, handleFillPaint);
        canvas.drawRect(corners[3].x - handleSize, corners[3].y - handleSize, handleSize + corners[3].x, handleSize + corners[3].y, handleFillPaint);
        canvas.drawRect(midPoints[0].x - handleSize, midPoints[0].y - handleSize, handleSize + midPoints[0].x, handleSize + midPoints[0].y, handleFillPaint);
        canvas.drawRect(midPoints[1].x - handleSize, midPoints[1].y - handleSize, handleSize + midPoints[1].x, handleSize + midPoints[1].y, handleFillPaint);
        canvas.drawRect(midPoints[2].x - handleSize, midPoints[2].y - handleSize, handleSize + midPoints[2].x, handleSize + midPoints[2].y, handleFillPaint);
        canvas.drawRect(midPoints[3].x - handleSize, midPoints[3].y - handleSize, handleSize + midPoints[3].x, handleSize + midPoints[3].y, handleFillPaint);
        canvas.drawRect(corners[0].x - handleRadius, corners[0].y - handleRadius, handleRadius + corners[0].x, handleRadius + corners[0].y, fillPaint);
        canvas.drawRect(corners[1].x - handleRadius, corners[1].y - handleRadius, handleRadius + corners[1].x, handleRadius + corners[1].y, fillPaint);
        canvas.drawRect(corners[2].x - handleRadius, corners[2].y - handleRadius, handleRadius + corners[2].x, handleRadius + corners[2].y, fillPaint);
        canvas.drawRect(corners[3].x - handleRadius, corners[3].y - handleRadius, handleRadius + corners[3].x, handleRadius + corners[3].y, fillPaint);
        canvas.drawRect(midPoints[0].x - handleRadius, midPoints[0].y - handleRadius, handleRadius + midPoints[0].x, handleRadius + midPoints[0].y, fillPaint);
        canvas.drawRect(midPoints[1].x - handleRadius, midPoints[1].y - handleRadius, handleRadius + midPoints[1].x, handleRadius + midPoints[1].y, fillPaint);
        canvas.drawRect(midPoints[2].x - handleRadius, midPoints[2].y - handleRadius, handleRadius + midPoints[2].x, handleRadius + midPoints[2].y, fillPaint);
        canvas.drawRect(midPoints[3].x - handleRadius, midPoints[3].y - handleRadius, handleRadius + midPoints[3].x, handleRadius + midPoints[3].y, fillPaint);
        centerPoint.set((corners[0].x + corners[1].x + corners[2].x + corners[3].x) / 4.0F, (corners[0].y + corners[1].y + corners[2].y + corners[3].y) / 4.0F);
        if (cropStyle) {
            canvas.drawRect(centerPoint.x - circleRadius / 2.0F, centerPoint.y - circleRadius / 2.0F, circleRadius / 2.0F + centerPoint.x, circleRadius / 2.0F + centerPoint.y, handleFillPaint);
            // The DIFFERENCE clip limits drawing to the area outside the quad, so drawPaint dims
            // only that area. There is no save and restore here, so the clip stays in force for
            // whatever this canvas draws next.
            clipPath.reset();
            clipPath.moveTo(corners[0].x, corners[0].y);
            clipPath.lineTo(corners[1].x, corners[1].y);
            clipPath.lineTo(corners[2].x, corners[2].y);
            clipPath.lineTo(corners[3].x, corners[3].y);
            clipPath.close();
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            canvas.drawPaint(dimPaint);
        } else {
            canvas.drawCircle(centerPoint.x, centerPoint.y, circleRadius * 3.0F / 4.0F, redPaint);
        }
    }

    /**
     * Static entry point that forwards to the private startMove, for callers outside this class's
     * private scope.
     */
    static void access$200(Dimensions dimensions, float x, float y) {
        dimensions.startMove(x, y);
    }

    /**
     * Moves the two corners of the edge picked in onTouchDown. The finger's travel along edgeDir
     * (dotValue) times each side's cosine (stepX or stepY) slides each corner along its adjacent
     * side. Example: on an upright rectangle dragging edge 0, edgeDir, dirX and dirY all point
     * down with cosines 1, so a 20 px downward move shifts corners 0 and 1 down 20 px.
     */
    private void updateCornerFromTouch(TouchState state) {
        dotValue = state.pointB.dotProduct(edgeDir);
        // pointC adds up recent moves and drops back to zero once its squared length reaches 900,
        // that is 30 px.
        if (state.pointC.lengthSquared() < 900.0F) {
            state.pointC.add(state.pointB);
        } else {
            state.pointC.set(0.0F, 0.0F);
        }
        // With isDoubleTap set, nothing moves.
        if (!state.isDoubleTap) {
            if (state.endIndex == 0) {
                corners[1].add(dirX.scaledBy(dotValue * stepX));
                corners[0].add(dirY.scaledBy(dotValue * stepY));
            } else if (state.endIndex == 1) {
                corners[2].add(dirX.scaledBy(dotValue * stepX));
                corners[1].add(dirY.scaledBy(dotValue * stepY));
            } else if (state.endIndex == 2) {
                corners[3].add(dirX.scaledBy(dotValue * stepX));
                corners[2].add(dirY.scaledBy(dotValue * stepY));
            } else {
                corners[0].add(dirX.scaledBy(dotValue * stepX));
                corners[3].add(dirY.scaledBy(dotValue * stepY));
            }
            // Clamps every corner into the image after the slide. isScrolling and isScaling are
            // rewritten for each corner, so after the loop they hold the result for corner 3.
            for (int i = 0; i < 4; i++) {
                tmpPoint.copyFrom(viewTransform.projectRelative(corners[i]));
                if (tmpPoint.x < 0.0F) {
                    state.isScrolling = true;
                    tmpPoint.x = 0.0F;
                } else if (tmpPoint.x > viewWidth) {
                    state.isScrolling = true;
                    tmpPoint.x = viewWidth;
                } else {
                    state.isScrolling = false;
                }
                if (tmpPoint.y < 0.0F) {
                    state.isScaling = true;
                    tmpPoint.y = 0.0F;
                } else if (tmpPoint.y > viewHeight) {
                    state.isScaling = true;
                    tmpPoint.y = viewHeight;
                } else {
                    state.isScaling = false;
                }
                corners[i].copyFrom(viewTransform.unprojectPoint(tmpPoint));
            }
        }
    }

    // Pinch zoom of the visible crop area.
    private void scaleCropRect(TouchState state, Vec2 center, Vec2 current) {
        // Pinch zoom on cropRect, in bitmap pixels. delta is the change in squared distance from
        // the pinch centre, divided by viewWidth and scaled by crop width × cropScale. Example:
        // squared distance 10,000 → 12,000, viewWidth 1000, crop width 4000 gives delta = 2 ×
        // 3.90625 ≈ 7.8, so each side moves about 10 px (1.3 × delta).
        boolean resized = true;
        float delta = (current.squaredDistanceTo(center) - state.pointA.squaredDistanceTo(center)) / viewWidth * ((cropRect.right - cropRect.left) * cropScale);
        hitRight = false;
        hitLeft = false;
        hitTop = false;
        hitBottom = false;
        int width;
        if (usingScaled) {
            width = editedBitmap.getWidth();
        } else {
            width = mainBitmap.getWidth();
        }
        int height;
        if (usingScaled) {
            height = editedBitmap.getHeight();
        } else {
            height = mainBitmap.getHeight();
        }
        // Zooming in trims all four sides, but stops once the crop is no wider than a twentieth of
        // the bitmap (integer width / 20). The vertical trim recentres the height on cropAspect ×
        // width.
        if (delta > 0.0F) {
            if (cropRect.right - cropRect.left > width / 20) {
                cropRect.left += 1.3F * delta;
                cropRect.right -= 1.3F * delta;
                float excess = (cropRect.bottom - cropRect.top - cropAspect * (cropRect.right - cropRect.left)) / 2.0F;
                cropRect.top += excess;
                cropRect.bottom -= excess;
                isCropDragging = true;
            }
        } else {
            // Zooming out pushes each side outward until it reaches the bitmap border, then pins
            // it there and records the hit.
            boolean moved;
            if (cropRect.left > 0.0F) {
                cropRect.left += 1.3F * delta;
                moved = true;
            } else {
                hitLeft = true;
                cropRect.left = 0.0F;
                moved = false;
            }
            if (cropRect.right < width) {
                cropRect.right -= delta * 1.3F;
                moved = true;
            } else {
                hitRight = true;
                cropRect.right = width;
            }
            float excess = (cropRect.bottom - cropRect.top - cropAspect * (cropRect.right - cropRect.left)) / 2.0F;
            if (cropRect.top > 0.0F) {
                cropRect.top += excess;
                moved = true;
            } else {
                hitTop = true;
                cropRect.top = 0.0F;
            }
            if (cropRect.bottom < height) {
                cropRect.bottom -= excess;
            } else {
                hitBottom = true;
                cropRect.bottom = height;
                resized = moved;
            }
            // When both horizontal or both vertical sides sit at the border, or nothing moved, the
            // crop snaps back to the whole bitmap and the zoom drag ends.
            if (!resized || hitTop && hitBottom || hitLeft && hitRight) {
                isCropDragging = false;
                cropRect.left = 0.0F;
                cropRect.right = width;
                cropRect.top = 0.0F;
                cropRect.bottom = height;
            }
        }
        // Stores this step's movement in pointB and the new position in pointA; the multi-touch
        // path in onTouch reads both on the next event.
        state.pointB.copyFrom(current.difference(state.pointA));
        state.pointA.copyFrom(current);
    }

    /**
     * orientationMode 0 uses the shorter-side toast offset and 1 the longer-side one; any other
     * value shows nothing.
     */
    private void showMessage(String message) {
        if (MainScreen.orientationMode == 0) {
            showToast(message);
        }
        if (MainScreen.orientationMode == 1) {
            showToastSwapped(message);
        }
    }

    /**
     * previewScale and downscaleFactor become the factor that fits bitmap on screen with a 10-pixel margin. When
     * the bitmap already fits, previewScale is 1 and downscaleFactor keeps its old value. Example: on a 1080 ×
     * 1920 screen with a 4000 × 3000 bitmap, the width ratio 3.70 beats the height ratio 1.56, so
     * previewScale = 1080 / 4010 ≈ 0.269. A null bitmap changes nothing.
     */
    public static void updateScaleFactors(boolean refresh, Bitmap bitmap) {
        if (bitmap != null) {
            float widthRatio = (float) bitmap.getWidth() / Dimensions.screenWidth;
            float heightRatio = (float) bitmap.getHeight() / screenHeight;
            if (!(widthRatio > 1.0F) && !(heightRatio > 1.0F)) {
                MainScreen.previewScale = 1.0F;
                scaleChanged = false;
            } else {
                if (widthRatio > heightRatio) {
                    MainScreen.previewScale = (float) Dimensions.screenWidth / (bitmap.getWidth() + 10);
                    MainScreen.downscaleFactor = MainScreen.previewScale;
                } else {
                    MainScreen.previewScale = (float) screenHeight / (bitmap.getHeight() + 10);
                    MainScreen.downscaleFactor = MainScreen.previewScale;
                }
                scaleChanged = true;
            }
        }
    }

    /**
     * Tests a point against the image rectangle in image-local coordinates, edges included. NaN
     * coordinates pass because each comparison with NaN is false.
     */
    private boolean isInside(Vec2 point) {
        Vec2 projected = new Vec2();
        viewTransform.projectPointInto(point, projected);
        return !(projected.x < 0.0F) && !(projected.y < 0.0F) && !(projected.x > viewWidth) && !(projected.y > viewHeight);
    }

    // Builds the quad from two detected edge lines and the opposite sides of the current quad.
    private boolean fitQuadFromEdges(Vec2 start1, Vec2 end1, Vec2 start2, Vec2 end2) {
        // Each line is written with the normal (-dir.y, dir.x) and an offset taken from its end
        // point. The intersections below solve two such line equations by Cramer's rule, so
        // parallel lines divide by zero.
        Vec2[] points = new Vec2[4];
        for (int i = 0; i < 4; i++) {
            points[i] = new Vec2();
        }
        Vec2 dir1 = end1.difference(start1);
        Vec2 dir2 = end2.difference(start2);
        float offset1 = -end1.dotXY(-dir1.y, dir1.x);
        float offset2 = -end2.dotXY(-dir2.y, dir2.x);
        float crossY = (dir2.y * offset1 - dir1.y * offset2) / (dir1.y * dir2.x - dir2.y * dir1.x);
        points[0].set((dir1.x * offset2 - dir2.x * offset1) / (dir1.x * dir2.y - dir1.y * dir2.x), crossY);
        // The current corner nearest to the two lines' intersection is the one they replace.
        float nearestDistance = corners[0].difference(points[0]).lengthSquared();
        int nearest = 0;
        for (int i = 1; i < 4; i++) {
            float distance = corners[i].difference(points[0]).lengthSquared();
            if (nearestDistance > distance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        boolean result;
        // An intersection off the image means the lines do not meet inside the photo, so the
        // attempt fails and the quad stays as it was.
        if (isInside(points[0])) {
            corners[nearest].copyFrom(points[0]);
            Vec2 dir3 = new Vec2();
            Vec2 dir4 = new Vec2();
            float offset3 = 0.0F;
            float offset4 = 0.0F;
            // The other two lines come from the current quad: the two sides meeting at the corner
            // opposite the replaced one. For nearest 0 these are sides 2–3 and 1–2, which meet at
            // corner 2.
            switch (nearest) {
                case 0:
                    dir3.copyFrom(corners[3].difference(corners[2]));
                    dir4.copyFrom(corners[1].difference(corners[2]));
                    offset3 = -corners[3].dotXY(-dir3.y, dir3.x);
                    offset4 = -corners[1].dotXY(-dir4.y, dir4.x);
                    break;
                case 1:
                    dir3.copyFrom(corners[0].difference(corners[3]));
                    dir4.copyFrom(corners[2].difference(corners[3]));
                    offset3 = -corners[0].dotXY(-dir3.y, dir3.x);
                    offset4 = -corners[2].dotXY(-dir4.y, dir4.x);
                    break;
                case 2:
                    dir3.copyFrom(corners[1].difference(corners[0]));
                    dir4.copyFrom(corners[3].difference(corners[0]));
                    offset3 = -corners[1].dotXY(-dir3.y, dir3.x);
                    offset4 = -corners[3].dotXY(-dir4.y, dir4.x);
                    break;
                case 3:
                    dir3.copyFrom(corners[2].difference(corners[1]));
                    dir4.copyFrom(corners[0].difference(corners[1]));
                    offset3 = -corners[2].dotXY(-dir3.y, dir3.x);
                    offset4 = -corners[1].dotXY(-dir4.y, dir4.x);
                    break;
                default:
                    break;
            }
            float y1 = (dir3.y * offset2 - dir2.y * offset3) / (dir2.y * dir3.x - dir3.y * dir2.x);
            float y2 = (dir4.y * offset3 - dir3.y * offset4) / (dir3.y * dir4.x - dir4.y * dir3.x);
            float y3 = (dir1.y * offset4 - dir4.y * offset1) / (dir4.y * dir1.x - dir1.y * dir4.x);
            points[1].set((dir2.x * offset3 - offset2 * dir3.x) / (dir2.x * dir3.y - dir2.y * dir3.x), y1);
            points[2].set((dir3.x * offset4 - offset3 * dir4.x) / (dir3.x * dir4.y - dir3.y * dir4.x), y2);
            points[3].set((dir4.x * offset1 - offset4 * dir1.x) / (dir4.x * dir1.y - dir1.x * dir4.y), y3);
            if (isInside(points[1]) && isInside(points[2]) && isInside(points[3])) {
                int closest;
                float closestDistance;
                // Each remaining point, taken in order, goes to the nearest corner not yet used.
                // Every corner is then written once even if the lines came in a different rotation
                // from the corner indices.
                if (nearest == 0) {
                    closestDistance = corners[1].difference(points[1]).lengthSquared();
                    closest = 1;
                } else {
                    closestDistance = corners[0].difference(points[1]).lengthSquared();
                    closest = 0;
                }
                boolean[] used = new boolean[4];
                used[nearest] = true;
                for (int p = 1; p < 4; p++) {
                    closestDistance = Float.MAX_VALUE;
                    for (int c = 0; c < 4; c++) {
                        if (!used[c]) {
                            float distance = corners[c].difference(points[p]).lengthSquared();
                            if (closestDistance > distance) {
                                closest = c;
                                closestDistance = distance;
                            }
                        }
                    }
                    used[closest] = true;
                    corners[closest].copyFrom(points[p]);
                }
                // Clamp first, then reject crossed, undersized or skewed quads and NaN or merged
                // corners; any rejection restores the full frame and returns false.
                syncCornersBy();
                if (hasInvertedLoop()) {
                    resetCorners();
                    return false;
                }
                if (isQuadInvalid()) {
                    resetCorners();
                    return false;
                }
                if (hasNaNCorner()) {
                    resetCorners();
                    return false;
                }
                return true;
            }
            resetCorners();
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    // Builds the quad from three detected edge lines and one side of the current quad.
    private boolean fitQuadFromThreeEdges(Vec2 start1, Vec2 end1, Vec2 start2, Vec2 end2, Vec2 start3, Vec2 end3) {
        Vec2 point1 = new Vec2();
        Vec2 point2 = new Vec2();
        Vec2 point3 = new Vec2();
        Vec2 dir1 = end1.difference(start1);
        Vec2 dir2 = end2.difference(start2);
        Vec2 dir3 = end3.difference(start3);
        float offset1 = -end1.dotXY(-dir1.y, dir1.x);
        float offset2 = -end2.dotXY(-dir2.y, dir2.x);
        float offset3 = -end3.dotXY(-dir3.y, dir3.x);
        float y12 = (dir2.y * offset1 - dir1.y * offset2) / (dir1.y * dir2.x - dir2.y * dir1.x);
        float y23 = (dir3.y * offset2 - dir2.y * offset3) / (dir2.y * dir3.x - dir3.y * dir2.x);
        float y13 = (dir3.y * offset1 - dir1.y * offset3) / (dir1.y * dir3.x - dir3.y * dir1.x);
        point1.set((dir1.x * offset2 - dir2.x * offset1) / (dir1.x * dir2.y - dir1.y * dir2.x), y12);
        point2.set((dir2.x * offset3 - offset2 * dir3.x) / (dir2.x * dir3.y - dir2.y * dir3.x), y23);
        point3.set((dir1.x * offset3 - dir3.x * offset1) / (dir1.x * dir3.y - dir1.y * dir3.x), y13);
        boolean swapped = false;
        Vec2 swap = new Vec2();
        if (!isInside(point1)) {
            swap.copyFrom(start2);
            start2.copyFrom(start3);
            start3.copyFrom(swap);
            swap.copyFrom(end2);
            end2.copyFrom(end3);
            end3.copyFrom(swap);
            swapped = true;
        } else if (!isInside(point2)) {
            swap.copyFrom(start2);
            start2.copyFrom(start1);
            start1.copyFrom(swap);
            swap.copyFrom(end2);
            end2.copyFrom(end1);
            end1.copyFrom(swap);
            swapped = true;
        }
        if (swapped) {
            dir1.copyFrom(end1.difference(start1));
            dir2.copyFrom(end2.difference(start2));
            dir3.copyFrom(end3.difference(start3));
            offset1 = -end1.dotXY(-dir1.y, dir1.x);
            float newOffset2 = -end2.dotXY(-dir2.y, dir2.x);
            offset3 = -end3.dotXY(-dir3.y, dir3.x);
            float newY12 = (dir2.y * offset1 - dir1.y * newOffset2) / (dir1.y * dir2.x - dir2.y * dir1.x);
            float newY23 = (dir3.y * newOffset2 - dir2.y * offset3) / (dir2.y * dir3.x - dir3.y * dir2.x);
            point1.set((dir1.x * newOffset2 - dir2.x * offset1) / (dir1.x * dir2.y - dir1.y * dir2.x), newY12);
            point2.set((dir2.x * offset3 - newOffset2 * dir3.x) / (dir2.x * dir3.y - dir2.y * dir3.x), newY23);
        }
        // Finds, independently, the current corner nearest each of the two intersections; those
        // two corners take the new points.
        float distance1 = corners[0].difference(point1).lengthSquared();
        int nearest1 = 0;
        float distance2 = corners[0].difference(point2).lengthSquared();
        int nearest2 = 0;
        for (int i = 1; i < 4; i++) {
            float candidate1 = corners[i].difference(point1).lengthSquared();
            if (distance1 > candidate1) {
                nearest1 = i;
                distance1 = candidate1;
            }
            float candidate2 = corners[i].difference(point2).lengthSquared();
            if (distance2 > candidate2) {
                nearest2 = i;
                distance2 = candidate2;
            }
        }
        boolean result;
        if (isInside(point1) && isInside(point2)) {
            corners[nearest1].copyFrom(point1);
            corners[nearest2].copyFrom(point2);
            Vec2 dir4 = new Vec2();
            float offset4 = 0.0F;
            // The fourth line is a side of the current quad, chosen from which corners were
            // replaced. For example, corners 0 and 1 replaced gives side 2–3, and any other second
            // corner gives side 1–2.
            switch (nearest1) {
                case 0:
                    if (nearest2 == 1) {
                        dir4.copyFrom(corners[2].difference(corners[3]));
                        offset4 = -corners[2].dotXY(-dir4.y, dir4.x);
                        break;
                    }
                    dir4.copyFrom(corners[1].difference(corners[2]));
                    offset4 = -corners[1].dotXY(-dir4.y, dir4.x);
                    break;
                case 1:
                    if (nearest2 == 2) {
                        dir4.copyFrom(corners[3].difference(corners[0]));
                        offset4 = -corners[3].dotXY(-dir4.y, dir4.x);
                        break;
                    }
                    dir4.copyFrom(corners[2].difference(corners[3]));
                    offset4 = -corners[2].dotXY(-dir4.y, dir4.x);
                    break;
                case 2:
                    if (nearest2 == 3) {
                        dir4.copyFrom(corners[0].difference(corners[1]));
                        offset4 = -corners[0].dotXY(-dir4.y, dir4.x);
                        break;
                    }
                    dir4.copyFrom(corners[3].difference(corners[0]));
                    offset4 = -corners[3].dotXY(-dir4.y, dir4.x);
                    break;
                case 3:
                    if (nearest2 == 0) {
                        dir4.copyFrom(corners[1].difference(corners[2]));
                        offset4 = -corners[1].dotXY(-dir4.y, dir4.x);
                        break;
                    }
                    dir4.copyFrom(corners[0].difference(corners[1]));
                    offset4 = -corners[0].dotXY(-dir4.y, dir4.x);
                    break;
                default:
                    break;
            }
            float y34 = (dir4.y * offset3 - dir3.y * offset4) / (dir3.y * dir4.x - dir4.y * dir3.x);
            float y41 = (dir1.y * offset4 - dir4.y * offset1) / (dir4.y * dir1.x - dir1.y * dir4.x);
            point1.set((dir3.x * offset4 - offset3 * dir4.x) / (dir3.x * dir4.y - dir3.y * dir4.x), y34);
            point2.set((dir4.x * offset1 - dir1.x * offset4) / (dir4.x * dir1.y - dir4.y * dir1.x), y41);
            switch (nearest1) {
                case 0:
                    if (nearest2 == 1) {
                        if (corners[2].difference(point1).lengthSquared() < corners[3].difference(point1).lengthSquared()) {
                            corners[2].copyFrom(point1);
                            corners[3].copyFrom(point2);
                            break;
                        }
                        corners[3].copyFrom(point1);
                        corners[2].copyFrom(point2);
                        break;
                    }
                    if (corners[1].difference(point1).lengthSquared() < corners[2].difference(point1).lengthSquared()) {
                        corners[1].copyFrom(point1);
                        corners[2].copyFrom(point2);
                        break;
                    }
                    corners[2].copyFrom(point1);
                    corners[1].copyFrom(point2);
                    break;
                case 1:
                    if (nearest2 == 2) {
                        if (corners[3].difference(point1).lengthSquared() < corners[0].difference(point1).lengthSquared()) {
                            corners[3].copyFrom(point1);
                            corners[0].copyFrom(point2);
                            break;
                        }
                        corners[0].copyFrom(point1);
                        corners[3].copyFrom(point2);
                        break;
                    }
                    if (corners[2].difference(point1).lengthSquared() < corners[3].difference(point1).lengthSquared()) {
                        corners[2].copyFrom(point1);
                        corners[3].copyFrom(point2);
                        break;
                    }
                    corners[3].copyFrom(point1);
                    corners[2].copyFrom(point2);
                    break;
                case 2:
                    if (nearest2 == 3) {
                        if (corners[0].difference(point1).lengthSquared() < corners[1].difference(point1).lengthSquared()) {
                            corners[0].copyFrom(point1);
                            corners[1].copyFrom(point2);
                            break;
                        }
                        corners[1].copyFrom(point1);
                        corners[0].copyFrom(point2);
                        break;
                    }
                    if (corners[3].difference(point1).lengthSquared() < corners[0].difference(point1).lengthSquared()) {
                        corners[3].copyFrom(point1);
                        corners[0].copyFrom(point2);
                        break;
                    }
                    corners[0].copyFrom(point1);
                    corners[3].copyFrom(point2);
                    break;
                case 3:
                    if (nearest2 == 0) {
                        if (corners[1].difference(point1).lengthSquared() < corners[2].difference(point1).lengthSquared()) {
                            corners[1].copyFrom(point1);
                            corners[2].copyFrom(point2);
                            break;
                        }
                        corners[2].copyFrom(point1);
                        corners[1].copyFrom(point2);
                        break;
                    }
                    if (corners[0].difference(point1).lengthSquared() < corners[1].difference(point1).lengthSquared()) {
                        corners[0].copyFrom(point1);
                        corners[1].copyFrom(point2);
                        break;
                    }
                    corners[1].copyFrom(point1);
                    corners[0].copyFrom(point2);
                    break;
                default:
                    break;
            }
            // Same validation as the two-line fit: a rejected quad restores the full frame and
            // returns false.
            syncCornersBy();
            if (hasInvertedLoop()) {
                resetCorners();
                result = false;
            } else if (isQuadInvalid()) {
                resetCorners();
                result = false;
            } else if (hasNaNCorner()) {
                resetCorners();
                result = false;
            } else {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    // Builds the quad from the intersections of four detected edge lines.
    private boolean fitQuadFromFourEdges(Vec2 start1, Vec2 end1, Vec2 start2, Vec2 end2, Vec2 start3, Vec2 end3, Vec2 start4, Vec2 end4) {
        // The four lines must arrive in perimeter order, because corner i is taken as the
        // intersection of consecutive lines i+1 and i+2 with no reordering.
        Vec2 dir1 = end1.difference(start1);
        Vec2 dir2 = end2.difference(start2);
        Vec2 dir3 = end3.difference(start3);
        Vec2 dir4 = end4.difference(start4);
        float offset1 = -end1.dotProduct(new Vec2(-dir1.y, dir1.x));
        float offset2 = -end2.dotProduct(new Vec2(-dir2.y, dir2.x));
        float offset3 = -end3.dotProduct(new Vec2(-dir3.y, dir3.x));
        float offset4 = -end4.dotProduct(new Vec2(-dir4.y, dir4.x));
        float y1 = (dir2.y * offset1 - dir1.y * offset2) / (dir1.y * dir2.x - dir2.y * dir1.x);
        float y2 = (dir3.y * offset2 - dir2.y * offset3) / (dir2.y * dir3.x - dir3.y * dir2.x);
        float y3 = (dir4.y * offset3 - dir3.y * offset4) / (dir3.y * dir4.x - dir4.y * dir3.x);
        float y4 = (dir1.y * offset4 - dir4.y * offset1) / (dir4.y * dir1.x - dir1.y * dir4.x);
        corners[0].set((dir1.x * offset2 - dir2.x * offset1) / (dir1.x * dir2.y - dir1.y * dir2.x), y1);
        corners[1].set((dir2.x * offset3 - offset2 * dir3.x) / (dir2.x * dir3.y - dir2.y * dir3.x), y2);
        corners[2].set((dir3.x * offset4 - offset3 * dir4.x) / (dir3.x * dir4.y - dir3.y * dir4.x), y3);
        corners[3].set((dir4.x * offset1 - dir1.x * offset4) / (dir4.x * dir1.y - dir1.x * dir4.y), y4);
        syncCornersBy();
        boolean result;
        if (hasInvertedLoop()) {
            resetCorners();
            result = false;
        } else if (isQuadInvalid()) {
            resetCorners();
            result = false;
        } else if (hasNaNCorner()) {
            resetCorners();
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Copies source at full size; on OutOfMemoryError it retries at 0.5, 0.25 and 0.125. If all
     * four attempts fail it shows a toast and returns null, which prepareCacheCanvas passes on to
     * new Canvas.
     */
    private Bitmap createScaledCopy(Bitmap source) {
        Bitmap copy = null;
        float factor = 1.0F;
        boolean failed = true;
        for (int attempt = 0; failed && attempt < 4; attempt++) {
            failed = true;
            try {
                copy = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * factor),
                        (int) (source.getHeight() * factor), false);
                failed = false;
            } catch (OutOfMemoryError e) {
                factor /= 2.0F;
            }
        }
        if (failed) {
            showMessage(getResources().getString(com.photomyne.albumscanner.R.string.messageNotMemoryForThisOperation));
        }
        return copy;
    }

    /**
     * A tap near centerPoint switches modes. Any other touch picks the nearest corner and then
     * checks the edge midpoints, whose hit radius is a fifth of their edge length: a 500 px edge
     * gives 100 px, squared 10,000.
     */
    private void onTouchDown(float x, float y, TouchState state) {
        if (centerPoint.subtracted(x, y).lengthSquared() < touchRadius * touchRadius) {
            touchDirty = true;
            // Clearing isFirst keeps ACTION_MOVE, which only moves states with isFirst set, from
            // also dragging something with this tap.
            state.isFirst = false;
            if (!isCropped) {
                // In gallery mode the tap cycles editMode 0, 1, 2, 0 and updates the button bar's
                // icon and label. Entering scale mode turns a red quad blue, since crossing only
                // matters for the perspective quad.
                if (GalleryView.sdCardMounted) {
                    editMode++;
                    if (editMode > 2) {
                        editMode = 0;
                    }
                    switch (editMode) {
                        case 0:
                            ((ImageView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.imageForButton))
                                    .setImageResource(com.photomyne.albumscanner.R.drawable.crop);
                            ((TextView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.textForButton))
                                    .setText(com.photomyne.albumscanner.R.string.iconCrop);
                            showMessage(getContext().getString(com.photomyne.albumscanner.R.string.iconCrop));
                            break;
                        case 1:
                            ((ImageView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.imageForButton))
                                    .setImageResource(com.photomyne.albumscanner.R.drawable.pdf);
                            ((TextView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.textForButton))
                                    .setText(com.photomyne.albumscanner.R.string.iconPerspective);
                            showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messagePerspectiveCorrection));
                            break;
                        case 2:
                            if (!goodLoop) {
                                setColorForPaint(blueColor);
                                goodLoop = true;
                            }
                            showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageScale));
                            ((TextView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.textForButton))
                                    .setText(com.photomyne.albumscanner.R.string.iconScale);
                            break;
                        default:
                            break;
                    }
                } else if (MainScreen.pendingCapture) {
                    if (cropMode) {
                        cropMode = false;
                        ((ImageView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.imageForButton))
                                .setImageResource(com.photomyne.albumscanner.R.drawable.crop);
                        ((TextView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.textForButton))
                                .setText(com.photomyne.albumscanner.R.string.iconCrop);
                        showMessage(getContext().getString(com.photomyne.albumscanner.R.string.iconCrop));
                        if (!goodLoop) {
                            setColorForPaint(blueColor);
                            goodLoop = true;
                        }
                        editMode = 0;
                    } else {
                        cropMode = true;
                        ((ImageView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.imageForButton))
                                .setImageResource(com.photomyne.albumscanner.R.drawable.pdf);
                        ((TextView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.textForButton))
                                .setText(com.photomyne.albumscanner.R.string.iconPerspective);
                        showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messagePerspectiveCorrection));
                        editMode = 1;
                    }
                }
            } else if (scaleToggle) {
                scaleToggle = false;
                showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageScale));
                ((TextView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.textForButton))
                        .setText(com.photomyne.albumscanner.R.string.iconScale);
                editMode = 2;
            } else {
                scaleToggle = true;
                showMessage(getContext().getString(com.photomyne.albumscanner.R.string.iconCrop));
                ((TextView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.textForButton))
                        .setText(com.photomyne.albumscanner.R.string.iconCrop);
                ((ImageView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.imageForButton))
                        .setImageResource(com.photomyne.albumscanner.R.drawable.crop);
                editMode = 0;
            }
            invalidate();
        } else if (editMode == 2 && GalleryView.sdCardMounted) {
            selectScaleCorner(x, y, state);
        } else {
            // selectCorner runs first so startIndex and pointA are set even when the touch then
            // proves to be an edge grab.
            selectCorner(x, y, state);
            float radius0 = corners[0].difference(corners[1]).lengthSquared() / 25.0F;
            float radius1 = corners[1].difference(corners[2]).lengthSquared() / 25.0F;
            float radius2 = corners[2].difference(corners[3]).lengthSquared() / 25.0F;
            float radius3 = corners[3].difference(corners[0]).lengthSquared() / 25.0F;
            // Grabbing edge 0: edgeDir points from this midpoint toward the opposite midpoint.
            // Corner 1 will slide along side 1→2 and corner 0 along side 0→3, each scaled by its
            // cosine to edgeDir. The other three branches repeat this with indices rotated by one.
            if (midPoints[0].subtracted(x, y).lengthSquared() < radius0) {
                state.isZooming = false;
                state.endIndex = 0;
                edgeDir.copyFrom(midPoints[2].difference(midPoints[0]));
                edgeDir.normalize();
                dirX.copyFrom(corners[2].difference(corners[1]).normalized());
                stepX = dirX.dotProduct(edgeDir);
                dirY.copyFrom(corners[3].difference(corners[0]).normalized());
                stepY = dirY.dotProduct(edgeDir);
            } else if (midPoints[1].subtracted(x, y).lengthSquared() < radius1) {
                state.isZooming = false;
                state.endIndex = 1;
                edgeDir.copyFrom(midPoints[3].difference(midPoints[1]));
                edgeDir.normalize();
                dirX.copyFrom(corners[3].difference(corners[2]).normalized());
                stepX = dirX.dotProduct(edgeDir);
                dirY.copyFrom(corners[0].difference(corners[1]).normalized());
                stepY = dirY.dotProduct(edgeDir);
            } else if (midPoints[2].subtracted(x, y).lengthSquared() < radius2) {
                state.isZooming = false;
                state.endIndex = 2;
                edgeDir.copyFrom(midPoints[0].difference(midPoints[2]));
                edgeDir.normalize();
                dirX.copyFrom(corners[0].difference(corners[3]).normalized());
                stepX = dirX.dotProduct(edgeDir);
                dirY.copyFrom(corners[1].difference(corners[2]).normalized());
                stepY = dirY.dotProduct(edgeDir);
            } else if (midPoints[3].subtracted(x, y).lengthSquared() < radius3) {
                state.isZooming = false;
                state.endIndex = 3;
                edgeDir.copyFrom(midPoints[1].difference(midPoints[3]));
                edgeDir.normalize();
                dirX.copyFrom(corners[1].difference(corners[0]).normalized());
                stepX = dirX.dotProduct(edgeDir);
                dirY.copyFrom(corners[2].difference(corners[3]).normalized());
                stepY = dirY.dotProduct(edgeDir);
            } else {
                // No midpoint hit, so the touch drags the corner at startIndex; isZooming also
                // makes drawMagnifiers show that corner.
                state.isZooming = true;
            }
        }
    }

    /**
     * Shows bitmap as is when factor is 1. Otherwise it scales with up to four attempts, halving
     * factor after each OutOfMemoryError, and leaves the previous image in place if all four fail.
     */
    public static void setPreviewImage(Bitmap bitmap, float factor) {
        if (factor != 1.0F) {
            int succeeded = 0;
            for (int attempt = 0; succeeded == 0 && attempt < 4; attempt++) {
                succeeded = 0;
                try {
                    previewImage.setImageBitmap(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor),
                            (int) (bitmap.getHeight() * factor), false));
                    succeeded = 1;
                } catch (OutOfMemoryError e) {
                    factor /= 2.0F;
                }
            }
            return;
        }
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * First-draw path. It refreshes the GL size limits and previewScale, lays out unless a capture
     * is pending while the SD card is mounted and no filter was just applied, and draws the frame
     * for the current mode. It then marks the view initialized so later onDraw calls take the
     * normal path.
     */
    private void drawFrame(Canvas canvas) {
        drawRequested = false;
        skipDraw = false;
        updateBitmapLimits();
        updateScaleFactors(false, mainBitmap);
        if (MainScreen.pendingCapture && !FilterView.justApplied) {
            if (MainScreen.pendingCapture && !GalleryView.sdCardMounted) {
                initLayout();
            }
        } else {
            initLayout();
        }
        if (editMode == 1) {
            drawPerspectiveFrame(canvas);
        } else if (editMode == 0) {
            drawCorners(canvas, true);
        } else {
            drawCorners(canvas, false);
        }
        // Scale mode starts each session from the current bitmap size.
        if (editMode == 2) {
            targetHeight = mainBitmap.getHeight();
            targetWidth = mainBitmap.getWidth();
        }
        // Without a mounted SD card the capture is shown through previewImage, scaled to fit by
        // previewScale.
        if (!GalleryView.sdCardMounted) {
            if (previewImage.getVisibility() == View.INVISIBLE) {
                previewImage.setVisibility(View.VISIBLE);
            }
            setPreviewImage(mainBitmap, MainScreen.previewScale);
        }
        initialized = true;
        needsLayout = true;
    }

    /**
     * Strict-mode edge drag. Edges 0 and 2 move only vertically and edges 1 and 3 only
     * horizontally, so the rectangle stays axis-aligned. The move is refused once the dragged
     * edge's first corner would cross its image border, and the state records the hit.
     */
    private void moveEdge(TouchState state) {
        tmpPoint.copyFrom(viewTransform.projectRelative(corners[state.endIndex].sum(state.pointB)));
        switch (state.endIndex) {
            case 0:
                if (tmpPoint.y > 0.0F) {
                    state.isScaling = false;
                    corners[0].y += state.pointB.y;
                    corners[1].y += state.pointB.y;
                    break;
                }
                state.isScaling = true;
                break;
            case 1:
                if (tmpPoint.x < viewWidth) {
                    state.isScrolling = false;
                    corners[1].x += state.pointB.x;
                    corners[2].x += state.pointB.x;
                    break;
                }
                state.isScrolling = true;
                break;
            case 2:
                if (tmpPoint.y < viewHeight) {
                    state.isScaling = false;
                    corners[2].y += state.pointB.y;
                    corners[3].y += state.pointB.y;
                    break;
                }
                state.isScaling = true;
                break;
            case 3:
                if (tmpPoint.x > 0.0F) {
                    state.isScrolling = false;
                    corners[3].x += state.pointB.x;
                    corners[0].x += state.pointB.x;
                    break;
                }
                state.isScrolling = true;
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the previous toast so quick messages replace each other instead of queueing.
     * Duration 0 is Toast.LENGTH_SHORT and gravity 80 is Gravity.BOTTOM.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), message, 0);
        if (MainScreen.displayMetrics.heightPixels < MainScreen.displayMetrics.widthPixels) {
            toast.setGravity(80, 0, (int) (toastOffset * MainScreen.displayMetrics.heightPixels));
        } else {
            toast.setGravity(80, 0, (int) (toastOffset * MainScreen.displayMetrics.widthPixels));
        }
        toast.show();
    }

    /**
     * Expects corners in image-local view pixels, which applyCrop arranges by calling
     * clampCornerPoints first. It flips y so it grows upward before quadPerspective.configure. The
     * flip is undone only on the plain failure path; on success the corners stay flipped. With the
     * OpenCV flags set, a configure error is cleared and the output size comes from
     * computeOutputSize.
     */
    private Exception prepareQuadPerspective(boolean highQuality) {
        for (int i = 0; i < 4; i++) {
            corners[i].y = viewHeight - corners[i].y;
        }
        // The source size is passed to configure together with the image's on-screen size, which
        // relates local corner positions to bitmap pixels.
        srcWidth = mainBitmap.getWidth();
        srcHeight = mainBitmap.getHeight();
        Exception error = quadPerspective.configure(corners[0], corners[1], corners[2], corners[3], viewWidth / 2.0F, srcWidth, srcHeight, viewWidth, viewHeight, aspectFactor);
        if (error == null) {
            if (!quadPerspective.degenerate) {
                Log.w("TAG", "NOT PARALLEL");
                quadPerspective.computeOutputSize(highQuality);
            } else {
                Log.w("TAG", "PARALLEL");
                // A degenerate quad only gets an output size here with the OpenCV flags set;
                // otherwise applyCrop sends it to applyPerspectiveCpu, which reads the size after
                // fillGridParams.
                if (MainScreen.resumedOnce && MainScreen.canApplyOpenCV) {
                    computeOutputSize();
                }
            }
        } else if (MainScreen.resumedOnce && MainScreen.canApplyOpenCV) {
            computeOutputSize();
            error = null;
        } else {
            for (int i = 0; i < 4; i++) {
                corners[i].y = viewHeight - corners[i].y;
            }
        }
        return error;
    }

    // Picks the edge midpoint nearest to the touch point.
    private void selectScaleCorner(float x, float y, TouchState state) {
        // Scale handles are the edge midpoints; isZooming is cleared so no magnifier is drawn
        // while resizing.
        state.isZooming = false;
        float distance0 = midPoints[0].subtracted(x, y).lengthSquared();
        float distance1 = midPoints[1].subtracted(x, y).lengthSquared();
        float distance2 = midPoints[2].subtracted(x, y).lengthSquared();
        float distance3 = midPoints[3].subtracted(x, y).lengthSquared();
        state.pointA.set(x, y);
        if (distance0 > distance1) {
            if (distance1 > distance2) {
                if (distance2 > distance3) {
                    state.endIndex = 3;
                } else {
                    state.endIndex = 2;
                }
            } else if (distance1 > distance3) {
                state.endIndex = 3;
            } else {
                state.endIndex = 1;
            }
        } else if (distance0 > distance2) {
            if (distance2 > distance3) {
                state.endIndex = 3;
            } else {
                state.endIndex = 2;
            }
        } else if (distance0 > distance3) {
            state.endIndex = 3;
        } else {
            state.endIndex = 0;
        }
        // Records in isTall how the image sits against the view's aspect. Example in portrait:
        // view aspect 0.5625 and a 3000 × 4000 bitmap give 4000 / 3000 ≈ 1.33 > 0.5625, so isTall
        // is false.
        if (MainScreen.orientationMode == 0) {
            if (usingScaled) {
                if ((float) editedBitmap.getHeight() / editedBitmap.getWidth() > viewAspect) {
                    state.isTall = false;
                } else {
                    state.isTall = true;
                }
            } else if ((float) mainBitmap.getHeight() / mainBitmap.getWidth() > viewAspect) {
                state.isTall = false;
            } else {
                state.isTall = true;
            }
        } else if (usingScaled) {
            if ((float) editedBitmap.getWidth() / editedBitmap.getHeight() > 1.0F / viewAspect) {
                state.isTall = false;
            } else {
                state.isTall = true;
            }
        } else if ((float) mainBitmap.getWidth() / mainBitmap.getHeight() > 1.0F / viewAspect) {
            state.isTall = false;
        } else {
            state.isTall = true;
        }
    }

    /**
     * Blurs outputAllocation into a new inputAllocation of the same type. Nothing waits for the
     * blur here, so callers call renderScript.finish before reading the result.
     */
    private static void applyBlur(int radius) {
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        inputAllocation = Allocation.createTyped(renderScript, outputAllocation.getType());
        blurScript.setRadius(radius);
        blurScript.setInput(outputAllocation);
        blurScript.forEach(inputAllocation);
    }

    /**
     * Gallery-flow drawing by editMode. An untouched frame is just drawn. After a centre tap, crop
     * or rotation, a newer editedBitmap is first committed to mainBitmap and refitted, then the
     * corners reset unless a rotation already placed them, and the trigger flags are cleared.
     */
    private void drawModeCorners(Canvas canvas) {
        if (!isCropped) {
            switch (editMode) {
                case 0:
                    if (!touchDirty && !cropApplied && !rotated) {
                        drawCorners(canvas, true);
                        break;
                    }
                    if (touchDirty && (usingScaled || cropDirty || transformDirty || filterDirty)) {
                        mainBitmap = editedBitmap;
                        updateDisplayScale();
                        usingScaled = false;
                        cropDirty = false;
                        transformDirty = false;
                        filterDirty = false;
                    }
                    if (!rotated) {
                        resetCorners();
                    }
                    drawCorners(canvas, true);
                    touchDirty = false;
                    cropApplied = false;
                    rotated = false;
                    break;
                case 1:
                    if (!touchDirty && !cropApplied && !rotated) {
                        canvas.save();
                        drawPerspectiveFrame(canvas);
                        canvas.restore();
                        drawMagnifiers(canvas);
                        break;
                    }
                    if (touchDirty) {
                        if (usingScaled || cropDirty || transformDirty || filterDirty) {
                            mainBitmap = editedBitmap;
                            updateDisplayScale();
                            usingScaled = false;
                            cropDirty = false;
                            transformDirty = false;
                            filterDirty = false;
                        }
                        // Entering perspective mode starts ContourSearchTask on the default serial
                        // executor; this frame still draws the current quad.
                        new ContourSearchTask(this).execute(new Void[0]);
                    }
                    drawPerspectiveFrame(canvas);
                    touchDirty = false;
                    cropApplied = false;
                    rotated = false;
                    break;
                case 2:
                    if (!touchDirty && !cropApplied && !rotated) {
                        drawCorners(canvas, false);
                        break;
                    }
                    // After a crop in scale mode the layout is refitted to the cropped bitmap, and
                    // the resize target restarts from its size.
                    if (cropApplied) {
                        updateDisplayScale();
                    }
                    resetCorners();
                    drawCorners(canvas, false);
                    touchDirty = false;
                    cropApplied = false;
                    usingScaled = false;
                    rotated = false;
                    targetHeight = mainBitmap.getHeight();
                    targetWidth = mainBitmap.getWidth();
                    break;
                default:
                    break;
            }
        } else {
            drawCroppedFrame(canvas);
        }
    }

    /**
     * Landscape counterpart of updateLayoutFromHeight: the same three cases as fitScaleLandscape,
     * sized from targetWidth × targetHeight so the frame previews the resized image's shape.
     */
    private void updateLayoutFromWidth(TouchState state) {
        float targetAspect = (float) targetWidth / targetHeight;
        isWide = targetAspect > viewAspect;
        if (isWide) {
            if (targetAspect > 1.0F / viewAspect) {
                float fittedHeight = (float) getWidth() * targetHeight / targetWidth;
                screenTransform.origin.set(0.0F, (getHeight() + fittedHeight) / 2.0F);
                screenTransform.axisX.set(0.0F, -1.0F);
                screenTransform.axisY.set(1.0F, 0.0F);
                boundWidth = (int) fittedHeight;
                boundHeight = getWidth();
                rotationIndex = 1;
            } else {
                float fittedHeight = (float) getWidth() * targetHeight / targetWidth;
                screenTransform.origin.set(0.0F, (getHeight() - fittedHeight) / 2.0F);
                screenTransform.axisX.set(1.0F, 0.0F);
                screenTransform.axisY.set(0.0F, 1.0F);
                boundWidth = getWidth();
                boundHeight = (int) fittedHeight;
                rotationIndex = 0;
            }
        } else {
            float fittedWidth = (float) getHeight() * targetWidth / targetHeight;
            screenTransform.origin.set((getWidth() - fittedWidth) / 2.0F, 0.0F);
            screenTransform.axisX.set(1.0F, 0.0F);
            screenTransform.axisY.set(0.0F, 1.0F);
            boundWidth = (int) fittedWidth;
            boundHeight = getHeight();
            rotationIndex = 0;
        }
    }

    /**
     * Like showToast but offsets by the longer screen side: on 1080 × 1920 with 0.15 the toast
     * sits 288 px above the bottom.
     */
    private void showToastSwapped(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), message, 0);
        if (MainScreen.displayMetrics.widthPixels > MainScreen.displayMetrics.heightPixels) {
            toast.setGravity(80, 0, (int) (toastOffset * MainScreen.displayMetrics.widthPixels));
        } else {
            toast.setGravity(80, 0, (int) (toastOffset * MainScreen.displayMetrics.heightPixels));
        }
        toast.show();
    }

    /**
     * Touch-down after a warp while not in crop handles: a centre tap toggles between scale and
     * crop mode, and any other touch picks the nearest edge midpoint to resize.
     */
    private void onTouchDownAlt(float x, float y, TouchState state) {
        if (centerPoint.subtracted(x, y).lengthSquared() < touchRadius * touchRadius) {
            touchDirty = true;
            state.isFirst = false;
            if (scaleToggle) {
                scaleToggle = false;
                showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageScale));
                ((TextView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.textForButton))
                        .setText(com.photomyne.albumscanner.R.string.iconScale);
                editMode = 2;
            } else {
                scaleToggle = true;
                showMessage(getContext().getString(com.photomyne.albumscanner.R.string.iconCrop));
                ((ImageView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.imageForButton))
                        .setImageResource(com.photomyne.albumscanner.R.drawable.crop);
                ((TextView) EditModeView.buttonBar.findViewById(com.photomyne.albumscanner.R.id.textForButton))
                        .setText(com.photomyne.albumscanner.R.string.iconCrop);
                editMode = 0;
            }
            invalidate();
        } else {
            selectScaleCorner(x, y, state);
        }
    }

    /**
     * Capture-flow drawing. cropMode shows the perspective quad with magnifiers and, after a
     * centre tap, starts a contour search. Otherwise it draws crop handles and resets the corners
     * after a tap or crop.
     */
    private void drawMode(Canvas canvas) {
        if (!isCropped) {
            if (cropMode) {
                if (!touchDirty && !cropApplied && !rotated) {
                    canvas.save();
                    drawPerspectiveFrame(canvas);
                    canvas.restore();
                    drawMagnifiers(canvas);
                } else {
                    if (touchDirty) {
                        new ContourSearchTask(this).execute(new Void[0]);
                    }
                    drawPerspectiveFrame(canvas);
                    touchDirty = false;
                    cropApplied = false;
                    rotated = false;
                }
            } else if (!touchDirty && !cropApplied && !rotated) {
                drawCorners(canvas, true);
            } else {
                if (touchDirty) {
                    resetCorners();
                }
                if (cropApplied) {
                    resetCorners();
                }
                drawCorners(canvas, true);
                touchDirty = false;
                cropApplied = false;
                rotated = false;
            }
        } else {
            drawCroppedFrame(canvas);
        }
    }

    /**
     * Portrait counterpart of updateLayoutFromWidth, following fitScalePortrait's cases with
     * target sizes. A tall target whose inverse aspect exceeds viewAspect is laid out rotated with
     * rotationIndex 1.
     */
    private void updateLayoutFromHeight(TouchState state) {
        float targetAspect = (float) targetWidth / targetHeight;
        isWide = targetAspect > viewAspect;
        if (!isWide) {
            if (1.0F / targetAspect > viewAspect) {
                float fittedWidth = (float) getHeight() * targetWidth / targetHeight;
                screenTransform.origin.set((getWidth() - fittedWidth) / 2.0F, getHeight());
                screenTransform.axisX.set(0.0F, -1.0F);
                screenTransform.axisY.set(1.0F, 0.0F);
                boundWidth = getHeight();
                boundHeight = (int) fittedWidth;
                rotationIndex = 1;
            } else {
                float fittedWidth = (float) getHeight() * targetWidth / targetHeight;
                screenTransform.origin.set((getWidth() - fittedWidth) / 2.0F, 0.0F);
                screenTransform.axisX.set(1.0F, 0.0F);
                screenTransform.axisY.set(0.0F, 1.0F);
                boundWidth = (int) fittedWidth;
                boundHeight = getHeight();
                rotationIndex = 0;
            }
        } else {
            float fittedHeight = (float) getWidth() * targetHeight / targetWidth;
            screenTransform.origin.set(0.0F, (getHeight() - fittedHeight) / 2.0F);
            screenTransform.axisX.set(1.0F, 0.0F);
            screenTransform.axisY.set(0.0F, 1.0F);
            boundWidth = getWidth();
            boundHeight = (int) fittedHeight;
            rotationIndex = 0;
        }
    }

    // Samples the edge map along a grid of rows and columns, groups collinear samples
    // into lines and fits the quad to the lines found.
    private boolean detectCorners(boolean fullScan) {
        // The partial scan uses six rows and six columns spaced at a sixth of a third of the
        // preview; the full scan spreads them at a tenth. Example for a 360 px tall preview:
        // partial rows 130 to 230 in steps of 20, full rows 90 to 270 in steps of 36, both centred
        // on 180.
        float columnStep;
        float rowStep;
        if (fullScan) {
            columnStep = 3.0F * previewBitmap.getWidth() / 5.0F / 6;
            rowStep = 3.0F * previewBitmap.getHeight() / 5.0F / 6;
        } else {
            columnStep = previewBitmap.getWidth() / 3.0F / 6;
            rowStep = previewBitmap.getHeight() / 3.0F / 6;
        }
        int[] columns = new int[6];
        int[] rows = new int[6];
        columns[5] = (int) (previewBitmap.getWidth() / 2 + (3 - 0.5F) * columnStep);
        rows[5] = (int) (previewBitmap.getHeight() / 2 + (3 - 0.5F) * rowStep);
        for (int i = 4; i >= 0; i--) {
            columns[i] = (int) (columns[i + 1] - columnStep);
            rows[i] = (int) (rows[i + 1] - rowStep);
        }
        // edgeX holds a left hit per row and, from index 6, a right hit; edgeY holds top and
        // bottom hits per column. The scans never report 0 or the full size, so those defaults
        // mean "no edge found".
        float[] edgeX = new float[12];
        float[] edgeY = new float[12];
        for (int i = 0; i < 6; i++) {
            edgeX[i] = 0.0F;
            edgeX[i + 6] = previewBitmap.getWidth();
            edgeY[i] = 0.0F;
            edgeY[i + 6] = previewBitmap.getHeight();
        }
        // The full scan walks from the border inward and keeps the outermost edge pixel. The
        // partial scan walks from the centre outward and keeps the innermost one. A hit is any
        // pixel not exactly opaque black in the Sobel map.
        if (fullScan) {
            for (int i = 0; i < rows.length; i++) {
                for (int x = 2; x < previewBitmap.getWidth() - 1; x++) {
                    if (previewBitmap.getPixel(x, rows[i]) != Color.BLACK) {
                        edgeX[i] = x;
                        break;
                    }
                }
            }
            for (int i = 0; i < columns.length; i++) {
                for (int y = 2; y < previewBitmap.getHeight() - 1; y++) {
                    if (previewBitmap.getPixel(columns[i], y) != Color.BLACK) {
                        edgeY[i] = y;
                        break;
                    }
                }
            }
            for (int i = 0; i < rows.length; i++) {
                for (int x = previewBitmap.getWidth() - 2; x > 1; x--) {
                    if (previewBitmap.getPixel(x, rows[i]) != Color.BLACK) {
                        edgeX[i + 6] = x;
                        break;
                    }
                }
            }
            for (int i = 0; i < columns.length; i++) {
                for (int y = previewBitmap.getHeight() - 2; y > 1; y--) {
                    if (previewBitmap.getPixel(columns[i], y) != Color.BLACK) {
                        edgeY[i + 6] = y;
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < rows.length; i++) {
                for (int x = previewBitmap.getWidth() / 2; x > 1; x--) {
                    if (previewBitmap.getPixel(x, rows[i]) != Color.BLACK) {
                        edgeX[i] = x;
                        break;
                    }
                }
            }
            for (int i = 0; i < columns.length; i++) {
                for (int y = previewBitmap.getHeight() / 2; y > 1; y--) {
                    if (previewBitmap.getPixel(columns[i], y) != Color.BLACK) {
                        edgeY[i] = y;
                        break;
                    }
                }
            }
            for (int i = 0; i < rows.length; i++) {
                for (int x = previewBitmap.getWidth() / 2; x < previewBitmap.getWidth(); x++) {
                    if (previewBitmap.getPixel(x, rows[i]) != Color.BLACK) {
                        edgeX[i + 6] = x;
                        break;
                    }
                }
            }
            for (int i = 0; i < columns.length; i++) {
                for (int y = previewBitmap.getHeight() / 2; y < previewBitmap.getHeight(); y++) {
                    if (previewBitmap.getPixel(columns[i], y) != Color.BLACK) {
                        edgeY[i + 6] = y;
                        break;
                    }
                }
            }
        }
        // Samples are collected in perimeter order: left side upward, top side rightward, right
        // side downward, bottom side leftward, up to 24 points. lineIndices holds start and end
        // point indices for up to four lines.
        Vec2[] points = new Vec2[24];
        int[] lineIndices = new int[8];
        int lineCount = 0;
        int pointCount = 0;
        // End index of each side's samples along the perimeter.
        int[] sideEnds = new int[4];
        // Each side starts with six samples and loses one per missed scan; the prefix sum below
        // turns the counts into end indices. Example: counts 5, 6, 6, 4 become 5, 11, 17, 21.
        for (int i = 0; i < 4; i++) {
            sideEnds[i] += 6;
        }
        for (int i = 5; i >= 0; i--) {
            if (edgeX[i] != 0.0F) {
                points[pointCount] = new Vec2(edgeX[i], rows[i]);
                pointCount++;
            } else {
                sideEnds[0]--;
            }
        }
        for (int i = 0; i < 6; i++) {
            if (edgeY[i] != 0.0F) {
                points[pointCount] = new Vec2(columns[i], edgeY[i]);
                pointCount++;
            } else {
                sideEnds[1]--;
            }
        }
        for (int i = 0; i < 6; i++) {
            if (edgeX[i + 6] != previewBitmap.getWidth()) {
                points[pointCount] = new Vec2(edgeX[i + 6], rows[i]);
                pointCount++;
            } else {
                sideEnds[2]--;
            }
        }
        for (int i = 5; i >= 0; i--) {
            if (edgeY[i + 6] != previewBitmap.getHeight()) {
                points[pointCount] = new Vec2(columns[i], edgeY[i + 6]);
                pointCount++;
            } else {
                sideEnds[3]--;
            }
        }
        for (int i = 1; i < 4; i++) {
            sideEnds[i] += sideEnds[i - 1];
        }
        Vec2 segment1 = new Vec2();
        Vec2 segment2 = new Vec2();
        boolean sameSide = true;
        // Tests non-overlapping runs of three points. Points more than 1 px apart (Manhattan) with
        // squared sine of the turn below 0.015, roughly 7°, count as collinear.
        for (int i = 0; i < pointCount - 2; i++) {
            segment1.copyFrom(points[i + 1].difference(points[i]));
            segment2.copyFrom(points[i + 2].difference(points[i + 1]));
            if (segment1.manhattanLength() > 1.0F && segment2.manhattanLength() > 1.0F && points[i + 2].difference(points[i]).manhattanLength() > 1.0F
                    && Math.pow(segment1.perpDot(segment2), 2.0) / (segment1.lengthSquared() * segment2.lengthSquared()) < 0.014999999664723873) {
                // A collinear run joins an existing line when its direction is within a squared
                // sine of 0.02 and its start lies close to that line's extension. The run's end
                // then becomes the line's end, provided the line started on the same side of the
                // perimeter.
                if (lineCount != 0) {
                    Vec2 line = new Vec2();
                    boolean isNewLine = false;
                    for (int j = 0; j + 1 < lineCount; j += 2) {
                        line.copyFrom(points[lineIndices[j]].difference(points[lineIndices[j + 1]]));
                        if (Math.pow(line.perpDot(segment1), 2.0) / (line.lengthSquared() * segment1.lengthSquared()) < 0.019999999552965164) {
                            Vec2 offset = new Vec2();
                            offset.copyFrom(points[lineIndices[j]].difference(points[i]));
                            if (Math.pow(line.perpDot(offset), 2.0) / (line.lengthSquared() * segment1.lengthSquared()) < 0.007499999832361937) {
                                if (i + 3 - sideEnds[0] <= 0) {
                                    sameSide = true;
                                } else if (i + 3 - sideEnds[1] <= 0) {
                                    sameSide = sideEnds[0] <= lineIndices[j] && lineIndices[j] < sideEnds[1];
                                } else if (i + 3 - sideEnds[2] <= 0) {
                                    sameSide = sideEnds[1] <= lineIndices[j] && lineIndices[j] < sideEnds[2];
                                } else if (i + 3 - sideEnds[3] <= 0) {
                                    sameSide = sideEnds[2] <= lineIndices[j] && lineIndices[j] < sideEnds[3];
                                }
                                if (sameSide) {
                                    j++;
                                    lineIndices[j] = i + 2;
                                }
                                // Pushing j past lineCount ends the search as soon as a line has
                                // matched, whether or not it was extended.
                                j = lineCount + 10;
                                isNewLine = false;
                            } else {
                                isNewLine = true;
                            }
                        } else {
                            isNewLine = true;
                        }
                    }
                    // A run that matched no line starts a new one if fewer than four lines exist.
                    if (isNewLine && lineCount <= 6) {
                        lineIndices[lineCount] = i;
                        lineIndices[lineCount + 1] = i + 2;
                        lineCount += 2;
                    }
                } else {
                    lineIndices[lineCount] = i;
                    lineIndices[lineCount + 1] = i + 2;
                    lineCount += 2;
                }
                // Together with the loop's increment this moves to the point after the run, so
                // consecutive runs do not overlap.
                i += 2;
            }
        }
        // Maps the line end points from preview pixels to screen pixels in the image rectangle;
        // the getWidth factors cancel, leaving x / previewWidth × viewWidth + origin.x. Example:
        // preview x 135 of 270 with viewWidth 1080 and origin 0 maps to 540.
        for (int i = 0; i < lineCount; i += 2) {
            points[lineIndices[i]].set(points[lineIndices[i]].x / previewBitmap.getWidth() * getWidth(), points[lineIndices[i]].y / previewBitmap.getHeight() * getHeight());
            points[lineIndices[i + 1]]
                    .set(points[lineIndices[i + 1]].x / previewBitmap.getWidth() * getWidth(), points[lineIndices[i + 1]].y / previewBitmap.getHeight() * getHeight());
            points[lineIndices[i]].scaleXY((float) viewWidth / getWidth(), (float) viewHeight / getHeight());
            points[lineIndices[i]].add(viewTransform.origin);
            points[lineIndices[i + 1]].scaleXY((float) viewWidth / getWidth(), (float) viewHeight / getHeight());
            points[lineIndices[i + 1]].add(viewTransform.origin);
        }
        // lineCount counts end points, two per line. With fewer than two lines a partial scan
        // retries as a full scan. With two or three lines a partial scan tries a full scan first
        // and falls back to fitting its own lines. Four lines are fitted directly, with a
        // full-scan retry if that fit fails.
        switch (lineCount) {
            case 0:
                if (!fullScan) {
                    return detectCorners(true);
                }
                break;
            case 2:
                if (!fullScan) {
                    return detectCorners(true);
                }
                break;
            case 4:
                return !fullScan ? detectCorners(true) ? true : fitQuadFromEdges(points[lineIndices[0]], points[lineIndices[1]], points[lineIndices[2]], points[lineIndices[3]]) : false;
            case 6:
                return !fullScan ? detectCorners(true) ? true : fitQuadFromThreeEdges(points[lineIndices[0]], points[lineIndices[1]], points[lineIndices[2]], points[lineIndices[3]], points[lineIndices[4]], points[lineIndices[5]])
                        : false;
            case 8:
                return fitQuadFromFourEdges(points[lineIndices[0]], points[lineIndices[1]], points[lineIndices[2]], points[lineIndices[3]], points[lineIndices[4]], points[lineIndices[5]], points[lineIndices[6]], points[lineIndices[7]])
                        ? true : !fullScan ? detectCorners(true) : false;
            default:
                break;
        }
        return false;
    }

    /**
     * Free corner or edge drag. pointB is the finger's movement since the last event; a corner
     * follows it scaled by moveFactor and is clamped inside the image, with the hit flags set.
     * Every move rechecks the crossed-quad warning and redraws.
     */
    private void moveCornerByTouch(float x, float y, TouchState state) {
        state.pointB.set(x - state.pointA.x, y - state.pointA.y);
        if (state.isZooming) {
            corners[state.startIndex].add(state.pointB.scaledBy(moveFactor));
            viewTransform.projectPointInto(corners[state.startIndex], tmpPoint);
            if (tmpPoint.x < 0.0F) {
                state.isScrolling = true;
                tmpPoint.x = 0.0F;
            } else if (tmpPoint.x > viewWidth) {
                state.isScrolling = true;
                tmpPoint.x = viewWidth;
            } else {
                state.isScrolling = false;
            }
            if (tmpPoint.y < 0.0F) {
                state.isScaling = true;
                tmpPoint.y = 0.0F;
            } else if (tmpPoint.y > viewHeight) {
                state.isScaling = true;
                tmpPoint.y = viewHeight;
            } else {
                state.isScaling = false;
            }
            viewTransform.unprojectInto(tmpPoint, corners[state.startIndex]);
        } else {
            updateCornerFromTouch(state);
        }
        updateLoopMessage();
        state.pointA.set(x, y);
        invalidate();
    }

    /**
     * Drawing after a warp. With scaleToggle set it behaves like crop mode in drawModeCorners.
     * Otherwise it draws the scale frame and, after a tap, crop or rotation, refits, resets the
     * corners and the resize target.
     */
    private void drawCroppedFrame(Canvas canvas) {
        if (scaleToggle) {
            if (!touchDirty && !cropApplied && !rotated) {
                drawCorners(canvas, true);
            } else {
                if (touchDirty && (usingScaled || cropDirty || transformDirty || filterDirty)) {
                    mainBitmap = editedBitmap;
                    updateDisplayScale();
                    usingScaled = false;
                    cropDirty = false;
                    transformDirty = false;
                    filterDirty = false;
                }
                if (!rotated) {
                    resetCorners();
                }
                drawCorners(canvas, true);
                touchDirty = false;
                cropApplied = false;
                rotated = false;
            }
        } else if (!touchDirty && !cropApplied && !rotated) {
            drawCorners(canvas, false);
        } else {
            updateDisplayScale();
            resetCorners();
            drawCorners(canvas, false);
            touchDirty = false;
            cropApplied = false;
            usingScaled = false;
            rotated = false;
            targetHeight = mainBitmap.getHeight();
            targetWidth = mainBitmap.getWidth();
        }
    }

    // Moves a corner while keeping the quad an axis-aligned rectangle.
    private void moveCornerStrict(float x, float y, TouchState state) {
        // Unlike the free drag, the corner follows the finger 1:1, without moveFactor.
        state.pointB.set(x - state.pointA.x, y - state.pointA.y);
        if (state.isZooming) {
            corners[state.startIndex].add(state.pointB);
            tmpPoint.copyFrom(viewTransform.projectRelative(corners[state.startIndex]));
            if (tmpPoint.x < 0.0F) {
                state.isScrolling = true;
                tmpPoint.x = 0.0F;
            } else if (tmpPoint.x > viewWidth) {
                state.isScrolling = true;
                tmpPoint.x = viewWidth;
            } else {
                state.isScrolling = false;
            }
            if (tmpPoint.y < 0.0F) {
                state.isScaling = true;
                tmpPoint.y = 0.0F;
            } else if (tmpPoint.y > viewHeight) {
                state.isScaling = true;
                tmpPoint.y = viewHeight;
            } else {
                state.isScaling = false;
            }
            corners[state.startIndex].copyFrom(viewTransform.unprojectPoint(tmpPoint));
            // The corner's neighbours take its y (along the top or bottom edge) and its x (along
            // the side edge), keeping all four on one axis-aligned rectangle.
            if (state.startIndex == 0) {
                corners[1].y = corners[0].y;
                corners[3].x = corners[0].x;
            } else if (state.startIndex == 1) {
                corners[0].y = corners[1].y;
                corners[2].x = corners[1].x;
            } else if (state.startIndex == 2) {
                corners[3].y = corners[2].y;
                corners[1].x = corners[2].x;
            } else {
                corners[2].y = corners[3].y;
                corners[0].x = corners[3].x;
            }
        } else {
            moveEdge(state);
        }
        state.pointA.set(x, y);
        invalidate();
    }

    private void drawMagnifiers(Canvas canvas) {
        // Only pointers that are dragging a corner (isZooming) get a magnifier. The corner is
        // passed relative to the image's top-left, which is the frame drawMagnifier expects.
        for (int i = 0; i < touchStates.length; i++) {
            if (touchStates[i].isTracking && touchStates[i].isFirst && touchStates[i].isZooming && mainBitmap != null) {
                drawMagnifier(mainBitmap, corners[touchStates[i].startIndex].difference(viewTransform.origin), canvas, 0, stripeWidth);
            }
        }
    }

    // Resizes the output image by dragging an edge midpoint; aspect changes are limited to 1:6.
    private void scaleByTouch(float x, float y, TouchState state) {
        // A filtered editedBitmap first becomes mainBitmap, so resizing starts from the filtered
        // image.
        if (cropDirty || filterDirty) {
            mainBitmap = editedBitmap;
            cropDirty = false;
            filterDirty = false;
        }
        state.pointB.set(x - state.pointA.x, y - state.pointA.y);
        // Each edge changes one dimension by its share of the view size and sets the other so the
        // pixel count stays mainBitmap's. Example: 3000 × 4000, viewHeight 1440, top edge dragged
        // up 72 px gives height 4000 × 1.05 = 4200 and width 12,000,000 / 4200 = 2857. Once one
        // side exceeds six times the other, only drags that bring the ratio back are accepted, and
        // the others show a toast once.
        switch (state.endIndex) {
            case 0:
                if (targetWidth > targetHeight * 6.0F) {
                    if (state.pointB.y < 0.0F) {
                        targetHeight = (int) ((1.0F - state.pointB.y / viewHeight) * targetHeight);
                        targetWidth = mainBitmap.getWidth() * mainBitmap.getHeight() / targetHeight;
                        canWarnSmall = true;
                        break;
                    }
                    if (canWarnSmall) {
                        showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageSmallImage));
                        canWarnSmall = false;
                    }
                    return;
                }
                if (targetHeight > 6.0F * targetWidth) {
                    if (state.pointB.y > 0.0F) {
                        targetHeight = (int) ((1.0F - state.pointB.y / viewHeight) * targetHeight);
                        targetWidth = mainBitmap.getWidth() * mainBitmap.getHeight() / targetHeight;
                        canWarnSmall = true;
                        break;
                    }
                    if (canWarnSmall) {
                        showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageSmallImage));
                        canWarnSmall = false;
                    }
                    return;
                }
                targetHeight = (int) ((1.0F - state.pointB.y / viewHeight) * targetHeight);
                targetWidth = mainBitmap.getWidth() * mainBitmap.getHeight() / targetHeight;
                break;
            case 1:
                if (targetHeight > targetWidth * 6.0F) {
                    if (state.pointB.x > 0.0F) {
                        targetWidth = (int) ((state.pointB.x / viewWidth + 1.0F) * targetWidth);
                        targetHeight = mainBitmap.getWidth() * mainBitmap.getHeight() / targetWidth;
                        canWarnSmall = true;
                        break;
                    }
                    if (canWarnSmall) {
                        showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageSmallImage));
                        canWarnSmall = false;
                    }
                    return;
                }
                if (targetWidth > 6.0F * targetHeight) {
                    if (state.pointB.x < 0.0F) {
                        targetWidth = (int) ((state.pointB.x / viewWidth + 1.0F) * targetWidth);
                        targetHeight = mainBitmap.getWidth() * mainBitmap.getHeight() / targetWidth;
                        canWarnSmall = true;
                        break;
                    }
                    if (canWarnSmall) {
                        showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageSmallImage));
                        canWarnSmall = false;
                    }
                    return;
                }
                targetWidth = (int) ((state.pointB.x / viewWidth + 1.0F) * targetWidth);
                targetHeight = mainBitmap.getWidth() * mainBitmap.getHeight() / targetWidth;
                break;
            case 2:
                if (targetWidth > targetHeight * 6.0F) {
                    if (state.pointB.y > 0.0F) {
                        targetHeight = (int) ((state.pointB.y / viewHeight + 1.0F) * targetHeight);
                        targetWidth = mainBitmap.getWidth() * mainBitmap.getHeight() / targetHeight;
                        canWarnSmall = true;
                        break;
                    }
                    if (canWarnSmall) {
                        showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageSmallImage));
                        canWarnSmall = false;
                    }
                    return;
                }
                if (targetHeight > 6.0F * targetWidth) {
                    if (state.pointB.y < 0.0F) {
                        targetHeight = (int) ((state.pointB.y / viewHeight + 1.0F) * targetHeight);
                        targetWidth = mainBitmap.getWidth() * mainBitmap.getHeight() / targetHeight;
                        canWarnSmall = true;
                        break;
                    }
                    if (canWarnSmall) {
                        showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageSmallImage));
                        canWarnSmall = false;
                    }
                    return;
                }
                targetHeight = (int) ((state.pointB.y / viewHeight + 1.0F) * targetHeight);
                targetWidth = mainBitmap.getWidth() * mainBitmap.getHeight() / targetHeight;
                break;
            case 3:
                if (targetHeight > targetWidth * 6.0F) {
                    if (state.pointB.x < 0.0F) {
                        targetWidth = (int) ((1.0F - state.pointB.x / viewWidth) * targetWidth);
                        targetHeight = mainBitmap.getWidth() * mainBitmap.getHeight() / targetWidth;
                        canWarnSmall = true;
                        break;
                    }
                    if (canWarnSmall) {
                        showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageSmallImage));
                        canWarnSmall = false;
                    }
                    return;
                }
                if (targetWidth > 6.0F * targetHeight) {
                    if (state.pointB.x > 0.0F) {
                        targetWidth = (int) ((1.0F - state.pointB.x / viewWidth) * targetWidth);
                        targetHeight = mainBitmap.getWidth() * mainBitmap.getHeight() / targetWidth;
                        canWarnSmall = true;
                        break;
                    }
                    if (canWarnSmall) {
                        showMessage(getContext().getString(com.photomyne.albumscanner.R.string.messageSmallImage));
                        canWarnSmall = false;
                    }
                    return;
                }
                targetWidth = (int) ((1.0F - state.pointB.x / viewWidth) * targetWidth);
                targetHeight = mainBitmap.getWidth() * mainBitmap.getHeight() / targetWidth;
                break;
            default:
                break;
        }
        // Refits the frame to the target shape and draws a fifth-size resized copy for speed;
        // ACTION_UP builds the full-size one.
        if (MainScreen.orientationMode == 0) {
            updateLayoutFromHeight(state);
        } else {
            updateLayoutFromWidth(state);
        }
        updateViewTransform();
        resetCorners();
        editedBitmap = Bitmap.createScaledBitmap(mainBitmap, targetWidth / 5, targetHeight / 5, false);
        if (previewImage.getVisibility() == View.VISIBLE) {
            previewImage.setVisibility(View.INVISIBLE);
        }
        state.pointA.set(x, y);
        usingScaled = true;
        imageChanged = true;
        showEditedPreview = true;
        layoutChanged = true;
        invalidate();
    }

    /**
     * Perspective-mode counterpart of drawCorners with round handles and a centre circle at 0.75 ×
     * circleRadius. The same DIFFERENCE clip dims the outside of the quad and stays in force
     * afterwards unless the caller saved the canvas.
     */
    private void drawPerspectiveFrame(Canvas canvas) {
        corners[0].lerpInto(corners[1], 0.5F, midPoints[0]);
        corners[1].lerpInto(corners[2], 0.5F, midPoints[1]);
        corners[2].lerpInto(corners[3], 0.5F, midPoints[2]);
        corners[3].lerpInto(corners[0], 0.5F, midPoints[3]);
        canvas.drawLine(corners[0].x, corners[0].y, corners[1].x, corners[1].y, linePaint);
        canvas.drawLine(corners[1].x, corners[1].y, corners[2].x, corners[2].y, linePaint);
        canvas.drawLine(corners[2].x, corners[2].y, corners[3].x, corners[3].y, linePaint);
        canvas.drawLine(corners[3].x, corners[3].y, corners[0].x, corners[0].y, linePaint);
        canvas.drawCircle(corners[0].x, corners[0].y, handleSize, handleFillPaint);
        canvas.drawCircle(corners[1].x, corners[1].y, handleSize, handleFillPaint);
        canvas.drawCircle(corners[2].x, corners[2].y, handleSize, handleFillPaint);
        canvas.drawCircle(corners[3].x, corners[3].y, handleSize, handleFillPaint);
        canvas.drawCircle(midPoints[0].x, midPoints[0].y, handleSize, handleFillPaint);
        canvas.drawCircle(midPoints[1].x, midPoints[1].y, handleSize, handleFillPaint);
        canvas.drawCircle(midPoints[2].x, midPoints[2].y, handleSize, handleFillPaint);
        canvas.drawCircle(midPoints[3].x, midPoints[3].y, handleSize, handleFillPaint);
        canvas.drawCircle(corners[0].x, corners[0].y, handleRadius, fillPaint);
        canvas.drawCircle(corners[1].x, corners[1].y, handleRadius, fillPaint);
        canvas.drawCircle(corners[2].x, corners[2].y, handleRadius, fillPaint);
        canvas.drawCircle(corners[3].x, corners[3].y, handleRadius, fillPaint);
        canvas.drawCircle(midPoints[0].x, midPoints[0].y, handleRadius, fillPaint);
        canvas.drawCircle(midPoints[1].x, midPoints[1].y, handleRadius, fillPaint);
        canvas.drawCircle(midPoints[2].x, midPoints[2].y, handleRadius, fillPaint);
        canvas.drawCircle(midPoints[3].x, midPoints[3].y, handleRadius, fillPaint);
        centerPoint.set((corners[0].x + corners[1].x + corners[2].x + corners[3].x) / 4.0F, (corners[0].y + corners[1].y + corners[2].y + corners[3].y) / 4.0F);
        canvas.drawCircle(centerPoint.x, centerPoint.y, circleRadius * 0.75F, handleFillPaint);
        clipPath.reset();
        clipPath.moveTo(corners[0].x, corners[0].y);
        clipPath.lineTo(corners[1].x, corners[1].y);
        clipPath.lineTo(corners[2].x, corners[2].y);
        clipPath.lineTo(corners[3].x, corners[3].y);
        clipPath.close();
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawPaint(dimPaint);
    }

    public static void updateBitmapLimits() {
        GlBitmapLimits.initDimensions();
    }

    /**
     * Paint.setColor also replaces alpha with the colour's own, so the handle's translucent alpha
     * of 120 is applied again after the colour.
     */
    private void setColorForPaint(int color) {
        fillPaint.setColor(color);
        linePaint.setAlpha(255);
        linePaint.setColor(color);
        linePaint.setAlpha(255);
        handleFillPaint.setColor(color);
        handleFillPaint.setAlpha(120);
    }

    /**
     * Starts ZoomOutRunnable on a new thread, the counterpart of startMove's zoom-in thread.
     */
    final void startWorkerThread() {
        new Thread(new ZoomOutRunnable(this)).start();
    }

    /**
     * Clamps to the fitted image size in screenTransform's frame, not the view; the rotate layouts
     * call it on corners already mapped into that frame.
     */
    private void clampCornersToBounds() {
        for (int i = 0; i < 4; i++) {
            if (corners[i].x < 0.0F) {
                corners[i].x = 0.0F;
            } else if (corners[i].x > boundWidth) {
                corners[i].x = boundWidth;
            }
            if (corners[i].y < 0.0F) {
                corners[i].y = 0.0F;
            } else if (corners[i].y > boundHeight) {
                corners[i].y = boundHeight;
            }
        }
    }

    /**
     * Renumbers the corners without moving them: each index takes the next one's point, so corner
     * 0 becomes old corner 1. rotate applies it once per requested step.
     */
    private void shiftCornersForward() {
        Vec2 first = new Vec2(corners[0]);
        corners[0].copyFrom(corners[1]);
        corners[1].copyFrom(corners[2]);
        corners[2].copyFrom(corners[3]);
        corners[3].copyFrom(first);
    }

    private void shiftCornersBackward() {
        Vec2 last = new Vec2(corners[3]);
        corners[3].copyFrom(corners[2]);
        corners[2].copyFrom(corners[1]);
        corners[1].copyFrom(corners[0]);
        corners[0].copyFrom(last);
    }

    /**
     * Maps the corners into the current screenTransform frame, clamps them, then picks the new
     * transform for rotationIndex and maps them back. The scale factors are new over old bounds,
     * so a corner at half the old width ends at half the new one. mainBitmap is already rotated
     * when this runs, so the fitted sizes use its new shape.
     */
    private void rotateLayoutLandscape() {
        for (int i = 0; i < 4; i++) {
            screenTransform.projectPointInto(corners[i], corners[i]);
        }
        clampCornersToBounds();
        switch (rotationIndex) {
            case 0:
                {
                    float fitted = (float) getWidth() * mainBitmap.getHeight() / mainBitmap.getWidth();
                    screenTransform.origin.set(0.0F, (getHeight() + fitted) / 2.0F);
                    screenTransform.axisX.set(0.0F, -1.0F);
                    screenTransform.axisY.set(1.0F, 0.0F);
                    screenTransform.updateOffset();
                    for (int i = 0; i < 4; i++) {
                        screenTransform.projectScaledInto(corners[i], corners[i], fitted / boundWidth, getWidth() / boundHeight);
                    }
                    boundWidth = (int) fitted;
                    boundHeight = getWidth();
                    break;
                }
            case 1:
                {
                    if (isWide) {
                        float fitted = (float) getWidth() * mainBitmap.getHeight() / mainBitmap.getWidth();
                        screenTransform.origin.set(getWidth(), (getHeight() + fitted) / 2.0F);
                        screenTransform.axisX.set(-1.0F, 0.0F);
                        screenTransform.axisY.set(0.0F, -1.0F);
                        screenTransform.updateOffset();
                        for (int i = 0; i < 4; i++) {
                            screenTransform.projectScaledInto(corners[i], corners[i], getWidth() / boundWidth, fitted / boundHeight);
                        }
                        boundWidth = getWidth();
                        boundHeight = (int) fitted;
                        break;
                    }
                    float fitted = (float) getHeight() * mainBitmap.getWidth() / mainBitmap.getHeight();
                    screenTransform.origin.set((getWidth() + fitted) / 2.0F, getHeight());
                    screenTransform.axisX.set(-1.0F, 0.0F);
                    screenTransform.axisY.set(0.0F, -1.0F);
                    screenTransform.updateOffset();
                    for (int i = 0; i < 4; i++) {
                        screenTransform.projectScaledInto(corners[i], corners[i], fitted / boundWidth, getHeight() / boundHeight);
                    }
                    boundWidth = (int) fitted;
                    boundHeight = getHeight();
                    break;
                }
            case 2:
                {
                    float fitted = (float) getWidth() * mainBitmap.getHeight() / mainBitmap.getWidth();
                    screenTransform.origin.set(getWidth(), (getHeight() - fitted) / 2.0F);
                    screenTransform.axisX.set(0.0F, 1.0F);
                    screenTransform.axisY.set(-1.0F, 0.0F);
                    screenTransform.updateOffset();
                    for (int i = 0; i < 4; i++) {
                        screenTransform.projectScaledInto(corners[i], corners[i], fitted / boundWidth, getWidth() / boundHeight);
                    }
                    boundWidth = (int) fitted;
                    boundHeight = getWidth();
                    break;
                }
            case 3:
                {
                    if (isWide) {
                        float fitted = (float) getWidth() * mainBitmap.getHeight() / mainBitmap.getWidth();
                        screenTransform.origin.set(0.0F, (getHeight() - fitted) / 2.0F);
                        screenTransform.axisX.set(1.0F, 0.0F);
                        screenTransform.axisY.set(0.0F, 1.0F);
                        screenTransform.updateOffset();
                        for (int i = 0; i < 4; i++) {
                            screenTransform.projectScaledInto(corners[i], corners[i], getWidth() / boundWidth, fitted / boundHeight);
                        }
                        boundWidth = getWidth();
                        boundHeight = (int) fitted;
                        break;
                    }
                    float fitted = (float) getHeight() * mainBitmap.getWidth() / mainBitmap.getHeight();
                    screenTransform.origin.set((getWidth() - fitted) / 2.0F, 0.0F);
                    screenTransform.axisX.set(1.0F, 0.0F);
                    screenTransform.axisY.set(0.0F, 1.0F);
                    screenTransform.updateOffset();
                    for (int i = 0; i < 4; i++) {
                        screenTransform.projectScaledInto(corners[i], corners[i], fitted / boundWidth, getHeight() / boundHeight);
                    }
                    boundWidth = (int) fitted;
                    boundHeight = getHeight();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Portrait counterpart of rotateLayoutLandscape: the same project, clamp and remap sequence
     * with bounds taken from the view height for the height-fitted cases.
     */
    private void rotateLayoutPortrait() {
        for (int i = 0; i < 4; i++) {
            screenTransform.projectPointInto(corners[i], corners[i]);
        }
        clampCornersToBounds();
        switch (rotationIndex) {
            case 0:
                {
                    float fitted = (float) getHeight() * mainBitmap.getWidth() / mainBitmap.getHeight();
                    screenTransform.origin.set((getWidth() - fitted) / 2.0F, getHeight());
                    screenTransform.axisX.set(0.0F, -1.0F);
                    screenTransform.axisY.set(1.0F, 0.0F);
                    screenTransform.updateOffset();
                    for (int i = 0; i < 4; i++) {
                        screenTransform.projectScaledInto(corners[i], corners[i], getHeight() / boundWidth, fitted / boundHeight);
                    }
                    boundWidth = getHeight();
                    boundHeight = (int) fitted;
                    break;
                }
            case 1:
                {
                    if (!isWide) {
                        float fitted = (float) getHeight() * mainBitmap.getWidth() / mainBitmap.getHeight();
                        screenTransform.origin.set((getWidth() + fitted) / 2.0F, getHeight());
                        screenTransform.axisX.set(-1.0F, 0.0F);
                        screenTransform.axisY.set(0.0F, -1.0F);
                        screenTransform.updateOffset();
                        for (int i = 0; i < 4; i++) {
                            screenTransform.projectScaledInto(corners[i], corners[i], fitted / boundWidth, getHeight() / boundHeight);
                        }
                        boundWidth = (int) fitted;
                        boundHeight = getHeight();
                        break;
                    }
                    float fitted = (float) getWidth() * mainBitmap.getHeight() / mainBitmap.getWidth();
                    screenTransform.origin.set(getWidth(), (getHeight() + fitted) / 2.0F);
                    screenTransform.axisX.set(-1.0F, 0.0F);
                    screenTransform.axisY.set(0.0F, -1.0F);
                    screenTransform.updateOffset();
                    for (int i = 0; i < 4; i++) {
                        screenTransform.projectScaledInto(corners[i], corners[i], getWidth() / boundWidth, fitted / boundHeight);
                    }
                    boundWidth = getWidth();
                    boundHeight = (int) fitted;
                    break;
                }
            case 2:
                {
                    float fitted = (float) getHeight() * mainBitmap.getWidth() / mainBitmap.getHeight();
                    screenTransform.origin.set((getWidth() + fitted) / 2.0F, 0.0F);
                    screenTransform.axisX.set(0.0F, 1.0F);
                    screenTransform.axisY.set(-1.0F, 0.0F);
                    screenTransform.updateOffset();
                    for (int i = 0; i < 4; i++) {
                        screenTransform.projectScaledInto(corners[i], corners[i], getHeight() / boundWidth, fitted / boundHeight);
                    }
                    boundWidth = getHeight();
                    boundHeight = (int) fitted;
                    break;
                }
            case 3:
                {
                    if (!isWide) {
                        float fitted = (float) getHeight() * mainBitmap.getWidth() / mainBitmap.getHeight();
                        screenTransform.origin.set((getWidth() - fitted) / 2.0F, 0.0F);
                        screenTransform.axisX.set(1.0F, 0.0F);
                        screenTransform.axisY.set(0.0F, 1.0F);
                        screenTransform.updateOffset();
                        for (int i = 0; i < 4; i++) {
                            screenTransform.projectScaledInto(corners[i], corners[i], fitted / boundWidth, getHeight() / boundHeight);
                        }
                        boundWidth = (int) fitted;
                        boundHeight = getHeight();
                        break;
                    }
                    float fitted = (float) getWidth() * mainBitmap.getHeight() / mainBitmap.getWidth();
                    screenTransform.origin.set(0.0F, (getHeight() - fitted) / 2.0F);
                    screenTransform.axisX.set(1.0F, 0.0F);
                    screenTransform.axisY.set(0.0F, 1.0F);
                    screenTransform.updateOffset();
                    for (int i = 0; i < 4; i++) {
                        screenTransform.projectScaledInto(corners[i], corners[i], getWidth() / boundWidth, fitted / boundHeight);
                    }
                    boundWidth = getWidth();
                    boundHeight = (int) fitted;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * In perspective mode the first layout loads the preview and runs detection at once; other
     * modes only build the float type builder and the grayscale and Sobel kernels for later
     * detection.
     */
    private void initScripts() {
        if (editMode == 1) {
            loadPreview(true);
        } else {
            typeBuilder = new Type.Builder(renderScript, Element.F32(renderScript));
            typeBuilder.setMipmaps(false);
            grayscaleKernel = new GrayscaleKernel(renderScript, getResources(), com.photomyne.albumscanner.R.raw.grayscale);
            sobelKernel = new SobelKernel(renderScript, getResources(), com.photomyne.albumscanner.R.raw.sobeloperator);
        }
    }

    /**
     * Values above 50 map gain as (value − 25) / 25, so 100 gives 3; values up to 50 map it as
     * value / 50, so 0 gives 0. Both subtract (value − 50) × 3. Example: 75 gives gain 2 and
     * offset −75, so mid-grey 128 becomes 181 before brightness. Alpha passes unchanged.
     */
    public void setContrast(int value) {
        if (value > 50) {
            contrastScale = (value - 25.0F) / 25.0F;
            contrastOffset = (value - 50) * 3;
        } else {
            contrastScale = value / 50.0F;
            contrastOffset = (value - 50) * 3;
        }
        colorMatrix.set(new float[]{contrastScale, 0.0F, 0.0F, 0.0F, brightnessOffset - contrastOffset, 0.0F, contrastScale, 0.0F, 0.0F, brightnessOffset - contrastOffset, 0.0F, 0.0F, contrastScale, 0.0F, brightnessOffset - contrastOffset,
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        colorFilterPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // previewImage is hidden so the live-filtered bitmap that onDraw draws with
        // colorFilterPaint is what shows.
        if (getVisibility() == View.VISIBLE) {
            if (previewImage.getVisibility() == View.VISIBLE) {
                previewImage.setVisibility(View.INVISIBLE);
            }
            invalidate();
        }
    }

    /**
     * Draws a zoomed patch of bitmap around center, given in image-local screen pixels. The source
     * window is iconRect's size divided by zoom and converted to bitmap pixels. Example: a 4000 px
     * bitmap on a 1000 px view (scale 4), a 326 px icon and zoom 3 give a window about 434 px
     * wide, so the patch shows the image at three times its on-screen size.
     */
    public void drawMagnifier(Bitmap bitmap, Vec2 center, Canvas canvas, int index, float zoom) {
        int top = 0;
        float scaleY = (float) bitmap.getHeight() / viewHeight;
        float scaleX = (float) bitmap.getWidth() / viewWidth;
        int left = (int) (center.x * scaleX - iconRect.width() / 2 * scaleX / zoom);
        int rawTop = (int) (center.y * scaleY - iconRect.height() / 2 * scaleY / zoom);
        int bottom = (int) (scaleY * (iconRect.height() / 2) / zoom + center.y * scaleY);
        int right = (int) (scaleX * (iconRect.width() / 2) / zoom + center.x * scaleX);
        offsetVec.set(0.0F, 0.0F);
        // Skipped when the window is empty or not smaller than the bitmap. Near a border the
        // window is shifted inward instead of shrunk, and offsetVec moves the crosshair by the
        // same amount so it still marks the corner.
        if (right - left < bitmap.getWidth() && right - left > 0 && bottom - rawTop < bitmap.getHeight() && bottom - rawTop > 0) {
            if (left < 0) {
                offsetVec.translate((float) left * iconRect.width() / (right - left), 0.0F);
                right += -left;
                left = 0;
            } else if (right > bitmap.getWidth()) {
                offsetVec.translate((float) (right - bitmap.getWidth()) * iconRect.width() / (right - left), 0.0F);
                left -= right - bitmap.getWidth();
                right = bitmap.getWidth();
            }
            if (rawTop < 0) {
                offsetVec.translate(0.0F, (float) rawTop * iconRect.height() / (bottom - rawTop));
                bottom += -rawTop;
            } else if (bottom > bitmap.getHeight()) {
                offsetVec.translate(0.0F, (float) (bottom - bitmap.getHeight()) * iconRect.height() / (bottom - rawTop));
                top = rawTop - (bottom - bitmap.getHeight());
                bottom = bitmap.getHeight();
            } else {
                top = rawTop;
            }
            Rect source = new Rect(left, top, right, bottom);
            canvas.drawRect(iconBounds, backgroundPaint);
            canvas.drawBitmap(bitmap, source, iconRect, null);
            canvas.drawLine(iconRect.left, offsetVec.y + iconRect.centerY(), iconRect.right, offsetVec.y + iconRect.centerY(), guidePaint);
            canvas.drawLine(offsetVec.x + iconRect.centerX(), iconRect.top, offsetVec.x + iconRect.centerX(), iconRect.bottom, guidePaint);
        }
    }

    /**
     * Decodes the page at quarter size (inSampleSize 4) from the gallery page or the capture path.
     * Saved corners, when present, are rescaled to the current layout and used directly, and in
     * that case neither the Sobel pass nor detection runs. Otherwise the preview becomes an edge
     * map and, if detect is set, corners are detected on it.
     */
    void loadPreview(boolean detect) {
        if (!useCornerSet || previewBitmap == null) {
            EditModeView.bitmapOptions.inSampleSize = 4;
            if (!MainScreen.pendingCapture && GalleryView.sdCardMounted) {
                previewBitmap = BitmapFactory.decodeFile(((ScanPage) GalleryView.pageList.get(GalleryView.currentPage)).getPath(), EditModeView.bitmapOptions);
            }
            if (MainScreen.pendingCapture && !GalleryView.sdCardMounted) {
                previewBitmap = BitmapFactory.decodeFile(MainScreen.capturedImagePath, EditModeView.bitmapOptions);
            }
        }
        boolean cornersFromSet;
        if (useCornerSet) {
            cornersFromSet = !cornerSet.isEmpty();
            if (cornersFromSet) {
                cornerSet.rescale(viewWidth, viewHeight, viewTransform.origin);
                cornerSet.copyCorners(corners);
            }
            useCornerSet = false;
        } else {
            cornersFromSet = false;
        }
        if (!cornersFromSet) {
            applySobelEdges(previewBitmap);
            if (detect) {
                detectCorners(false);
            }
        }
    }

    /**
     * Rotates whichever bitmap is current by MainScreen.rotationMatrix, which reset() sets to
     * −90°, and commits it to mainBitmap. It then rotates the edge preview to match, moves the
     * corners through the rotated layout and renumbers them times steps in the chosen direction.
     * rotated is set so the next draw keeps these corners.
     */
    public void rotate(boolean reverse, int times) {
        imageChanged = true;
        if (!usingScaled && !cropDirty && !transformDirty && !filterDirty) {
            mainBitmap = Bitmap.createBitmap(mainBitmap, 0, 0, mainBitmap.getWidth(), mainBitmap.getHeight(), MainScreen.rotationMatrix, false);
        } else {
            mainBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight(), MainScreen.rotationMatrix, false);
            screenTransform.updateOffset();
            usingScaled = false;
            cropDirty = false;
            transformDirty = false;
            filterDirty = false;
        }
        if (!previewLoaded) {
            loadPreview(false);
            previewLoaded = true;
        }
        previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), MainScreen.rotationMatrix, false);
        if (MainScreen.orientationMode == 0) {
            rotateLayoutPortrait();
        } else {
            rotateLayoutLandscape();
        }
        for (int i = 0; i < times; i++) {
            if (!reverse) {
                shiftCornersForward();
            } else {
                shiftCornersBackward();
            }
        }
        rotated = true;
        if (!BrightnessView.isShowing()) {
            BrightnessView.show();
        }
        updateDisplayScale();
        updateCropRect();
    }

    /**
     * Returns all per-image state to defaults for a new page. Bitmaps and corners are untouched;
     * previewLoaded false makes the next detection decode a fresh preview.
     */
    public void reset() {
        isCropped = false;
        cropMode = true;
        scaleToggle = true;
        cropApplied = false;
        touchDirty = false;
        rotated = false;
        canEdit = true;
        usingScaled = false;
        hasEdited = false;
        cropDirty = false;
        filterDirty = false;
        transformDirty = false;
        cacheCanvasReady = false;
        imageChanged = true;
        needsLayout = true;
        if (!goodLoop) {
            setColorForPaint(blueColor);
            goodLoop = true;
        }
        showScaled = true;
        targetWidth = 0;
        targetHeight = 0;
        rotationIndex = 0;
        contrastScale = 1.0F;
        brightnessOffset = 0.0F;
        contrastOffset = 0.0F;
        canWarnSmall = true;
        EditModeView.modified = false;
        MainScreen.rotationMatrix.setRotate(-90.0F);
        showEditedPreview = false;
        cacheCanvas = null;
        isCropDragging = false;
        hasInitiatedScaling = false;
        scaleChanged = false;
        previewLoaded = false;
        layoutChanged = false;
    }

    /**
     * Brightness shifts every colour channel by (value − 50) × 3, from −150 at 0 to +150 at 100,
     * combined with the current contrast.
     */
    public void setBrightness(int value) {
        brightnessOffset = (value - 50) * 3;
        colorMatrix.set(new float[]{contrastScale, 0.0F, 0.0F, 0.0F, brightnessOffset - contrastOffset, 0.0F, contrastScale, 0.0F, 0.0F, brightnessOffset - contrastOffset, 0.0F, 0.0F, contrastScale, 0.0F, brightnessOffset - contrastOffset,
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        colorFilterPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        if (getVisibility() == View.VISIBLE) {
            if (previewImage.getVisibility() == View.VISIBLE) {
                previewImage.setVisibility(View.INVISIBLE);
            }
            invalidate();
        }
    }

    /**
     * Writes the current image, editedBitmap when any dirty flag or usingScaled is set and
     * mainBitmap otherwise, as a JPEG at quality 100 to Temp/currentImage.jpg under the gallery's
     * hidden folder. On failure, or with toTemp false, currentImagePath points at the page's
     * original file instead. Without imageChanged nothing happens.
     */
    public void saveCurrentImage(boolean toTemp) {
        if (imageChanged) {
            if (toTemp) {
                tempDirPath = String.valueOf(GalleryView.imageSaveRoot) + "/" + GalleryView.hiddenFolderName + "/" + "Temp" + "/";
                File file = new File(tempDirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    currentImagePath = String.valueOf(tempDirPath) + "currentImage.jpg";
                    FileOutputStream stream = new FileOutputStream(currentImagePath);
                    try {
                        if (!usingScaled && !cropDirty && !transformDirty && !filterDirty) {
                            mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        } else {
                            editedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        }
                        stream.flush();
                    } finally {
                        stream.close();
                    }
                    imageChanged = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!GalleryView.sdCardMounted) {
                        currentImagePath = MainScreen.capturedImagePath;
                    } else {
                        currentImagePath = ((ScanPage) GalleryView.pageList.get(GalleryView.currentPage)).getPath();
                    }
                }
            } else if (!GalleryView.sdCardMounted) {
                currentImagePath = MainScreen.capturedImagePath;
            } else {
                currentImagePath = ((ScanPage) GalleryView.pageList.get(GalleryView.currentPage)).getPath();
            }
        }
    }

    /**
     * Builds the float type builder, grayscale kernel and filter Sobel script together, keyed only
     * on typeBuilder being null.
     */
    public void initFilterScripts() {
        if (typeBuilder == null) {
            typeBuilder = new Type.Builder(renderScript, Element.F32(renderScript));
            typeBuilder.setMipmaps(false);
            grayscaleKernel = new GrayscaleKernel(renderScript, getResources(), com.photomyne.albumscanner.R.raw.grayscale);
            sobelFilterScript = new SobelFilterScript(renderScript, getResources(), com.photomyne.albumscanner.R.raw.sobeloperatorforfilters);
        }
    }

    /**
     * Only three corners are tested; for a simple quad with three right angles the fourth follows.
     * A cosine below 0.0001 effectively needs exact right angles, which moveCornerStrict produces
     * and a free drag almost never does. A zero-length edge gives NaN, which fails the comparison.
     */
    public boolean isRectangle() {
        Vec2 edge1 = corners[0].difference(corners[1]);
        Vec2 edge2 = corners[1].difference(corners[2]);
        Vec2 edge3 = corners[2].difference(corners[3]);
        Vec2 edge4 = corners[3].difference(corners[0]);
        float cos1 = Math.abs(edge1.dotProduct(edge2) / (edge1.length() * edge2.length()));
        float cos2 = Math.abs(edge2.dotProduct(edge3) / (edge2.length() * edge3.length()));
        float cos3 = Math.abs(edge3.dotProduct(edge4) / (edge3.length() * edge4.length()));
        return cos1 < 0.0001F && cos2 < 0.0001F && cos3 < 0.0001F;
    }

    /**
     * Exact comparison against the full image rectangle in image-local coordinates, so it is only
     * meaningful after clampCornerPoints, as applyCrop does.
     */
    public boolean hasCornersChanged() {
        return corners[0].x != 0.0F || corners[0].y != 0.0F || corners[1].x != viewWidth || corners[1].y != 0.0F || corners[2].x != viewWidth || corners[2].y != viewHeight
                || corners[3].x != 0.0F || corners[3].y != viewHeight;
    }

    /**
     * Commits the current quad. Corners go to image-local form, a filtered editedBitmap becomes
     * mainBitmap, and an unchanged frame just resets the corners. Otherwise a non-rectangular quad
     * in perspective mode is warped and anything else is cropped axis-aligned. Errors come back as
     * the return value rather than being thrown.
     */
    public Exception applyCrop() {
        Exception error;
        try {
            clampCornerPoints();
            if (cropDirty || transformDirty || filterDirty) {
                mainBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
                cropDirty = false;
                transformDirty = false;
                filterDirty = false;
            }
            if (hasCornersChanged()) {
                // The warp path leaves the corners in flipped local form on success; cropApplied
                // makes the next draw reset them to the new frame. Degenerate quads go through the
                // parallel script, the rest through the conversion kernel.
                if (!isCropped && cropMode && !isRectangle()) {
                    error = prepareQuadPerspective(true);
                    if (error != null) {
                        clampPointsToBounds();
                        return error;
                    }
                    if (!quadPerspective.degenerate) {
                        error = applyPerspectiveGpu();
                    } else {
                        error = applyPerspectiveCpu();
                    }
                    if (error != null) {
                        clampPointsToBounds();
                        return error;
                    }
                    isCropped = true;
                    cropApplied = true;
                    scaleToggle = true;
                    usingScaled = false;
                    editMode = 0;
                } else {
                    cropToQuad();
                    EditModeView.cropped = true;
                    cropApplied = true;
                    usingScaled = false;
                }
                imageChanged = true;
                if (!BrightnessView.isShowing()) {
                    BrightnessView.show();
                }
                // The new bitmap has a new size, so the zoom rectangle is reset to cover all of
                // it.
                updateCropRect();
            } else {
                resetCorners();
            }
            error = null;
        } catch (Exception e) {
            error = e;
        }
        return error;
    }

    /**
     * Puts the corners on the full image rectangle on screen, in the index order the edge and
     * midpoint code relies on.
     */
    public void resetCorners() {
        corners[0].copyFrom(viewTransform.offsetCombine(0.0F, 0.0F));
        corners[1].copyFrom(viewTransform.offsetCombine(viewWidth, 0.0F));
        corners[2].copyFrom(viewTransform.offsetCombine(viewWidth, viewHeight));
        corners[3].copyFrom(viewTransform.offsetCombine(0.0F, viewHeight));
    }

    public void initLayout() {
        Vec2 oldOrigin = new Vec2(viewTransform.origin);
        int oldWidth = this.viewWidth;
        int oldHeight = this.viewHeight;
        viewAspect = (float) getWidth() / getHeight();
        updateDisplayScale();
        // needsLayout false means a size change. The previous origin and size, saved above, let
        // transformAll carry the corners over to the new frame.
        if (!needsLayout) {
            AffineTransform.transformAll((float) this.viewWidth / oldWidth, (float) this.viewHeight / oldHeight, oldOrigin, viewTransform.origin, corners);
        }
        // Handle sizes scale with the screen so handles stay about the same physical size in both
        // orientation modes.
        if (MainScreen.orientationMode == 0) {
            handleRadius = getHeight() / 120;
        } else {
            handleRadius = getWidth() / 120;
        }
        handleSize = handleRadius * 3;
        circleRadius = handleSize * 1.3F;
        touchRadius = circleRadius * 2.0F;
        resetCorners();
        // Detection kernels are only built on a normal layout, not on a size-change relayout.
        if (needsLayout) {
            initScripts();
        }
        saveCornerBackup();
        midPoints[0].set((corners[0].x + corners[1].x) / 2.0F, (corners[0].y + corners[1].y) / 2.0F);
        midPoints[1].set((corners[1].x + corners[2].x) / 2.0F, (corners[1].y + corners[2].y) / 2.0F);
        midPoints[2].set((corners[2].x + corners[3].x) / 2.0F, (corners[2].y + corners[3].y) / 2.0F);
        midPoints[3].set((corners[3].x + corners[0].x) / 2.0F, (corners[3].y + corners[0].y) / 2.0F);
        cropAspect = (float) this.viewHeight / this.viewWidth;
        // Cleared here so the justApplied exception in drawFrame covers only the layout right
        // after a filter.
        FilterView.justApplied = false;
    }

    /**
     * Bakes the current brightness and contrast into pixels by drawing the source bitmap through
     * colorFilterPaint onto cacheCanvas, and shows the other bitmap in previewImage. When the
     * target is editedBitmap, filterDirty marks it as the newer image.
     */
    public void applyColorFilter() {
        canvasReady = true;
        if (getVisibility() == View.VISIBLE) {
            if (!cacheCanvasReady) {
                prepareCacheCanvas();
            }
            if (showScaled) {
                cacheCanvas.drawBitmap(editedBitmap, 0.0F, 0.0F, colorFilterPaint);
                setPreviewImage(mainBitmap, MainScreen.previewScale);
            } else {
                cacheCanvas.drawBitmap(mainBitmap, 0.0F, 0.0F, colorFilterPaint);
                setPreviewImage(editedBitmap, MainScreen.previewScale);
                filterDirty = true;
            }
        }
    }

    /**
     * Sets up the colour cache. If mainBitmap is current, it is copied into editedBitmap and the
     * cache draws there. Otherwise editedBitmap is copied into mainBitmap and the cache draws
     * there, which also clears the resize and filter flags. createScaledCopy may return a shrunken
     * copy if memory is tight.
     */
    void prepareCacheCanvas() {
        if (!cropDirty && !usingScaled && !transformDirty) {
            editedBitmap = createScaledCopy(mainBitmap);
            cacheCanvas = new Canvas(editedBitmap);
            showScaled = false;
        } else {
            mainBitmap = createScaledCopy(editedBitmap);
            cacheCanvas = new Canvas(mainBitmap);
            cropDirty = false;
            usingScaled = false;
            transformDirty = false;
            showScaled = true;
        }
        cacheCanvasReady = true;
    }

    /**
     * Zeros the values that setContrast and setBrightness combine; the paint keeps its current
     * filter until one of those runs again.
     */
    public void resetColorAdjustments() {
        contrastScale = 1.0F;
        brightnessOffset = 0.0F;
        contrastOffset = 0.0F;
    }

    /**
     * Every filter starts the same way. If mainBitmap is current, editedBitmap is made to match
     * its size. Otherwise the newer editedBitmap is copied into mainBitmap, and transformDirty is
     * set if it came from a resize. The filter then reads mainBitmap and writes editedBitmap, and
     * cropDirty marks editedBitmap as the result.
     */
    public void applyConvertFilter() {
        if (getVisibility() != View.INVISIBLE) {
            cacheCanvasReady = false;
            if (!usingScaled && !filterDirty) {
                if (editedBitmap == null) {
                    editedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                } else if (editedBitmap.getWidth() != mainBitmap.getWidth() || editedBitmap.getHeight() != mainBitmap.getHeight()) {
                    editedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }
            } else {
                mainBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
                if (usingScaled) {
                    transformDirty = true;
                }
                usingScaled = false;
                filterDirty = false;
            }
            // The output allocation copies the input's RGBA type so the result can be copied
            // straight into the same-sized editedBitmap.
            inputAllocation = Allocation.createFromBitmap(renderScript, mainBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            convertScript.forEach_convert(inputAllocation, outputAllocation);
            renderScript.finish();
            outputAllocation.copyTo(editedBitmap);
            cropDirty = true;
            showScaled = false;
        }
    }

    /**
     * Same preamble as applyConvertFilter. Leptonica background normalisation runs first through
     * ReadFile and WriteFile conversions, and editedBitmap is replaced by that result.
     * thresholdScript then processes it at the fixed threshold and writes back into it.
     */
    public void applyAdaptiveFilter() {
        if (getVisibility() != View.INVISIBLE) {
            cacheCanvasReady = false;
            if (!usingScaled && !filterDirty) {
                if (editedBitmap == null) {
                    editedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                } else if (editedBitmap.getWidth() != mainBitmap.getWidth() || editedBitmap.getHeight() != mainBitmap.getHeight()) {
                    editedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }
            } else {
                mainBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
                if (usingScaled) {
                    transformDirty = true;
                }
                usingScaled = false;
                filterDirty = false;
            }
            mainBitmap.getWidth();
            mainBitmap.getHeight();
            editedBitmap = WriteFile.writeBitmap(AdaptiveMap.backgroundNormMorph(ReadFile.readBitmap(mainBitmap)));
            inputAllocation = Allocation.createFromBitmap(renderScript, editedBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            thresholdScript.set_threshold(0.78431374F);
            thresholdScript.invoke_setInputAllocation(inputAllocation);
            thresholdScript.set_width(editedBitmap.getWidth());
            thresholdScript.set_height(editedBitmap.getHeight());
            thresholdScript.forEach_convert(inputAllocation, outputAllocation);
            outputAllocation.copyTo(editedBitmap);
            cropDirty = true;
            showScaled = false;
        }
    }

    /**
     * Same preamble as applyConvertFilter, then Leptonica's Otsu adaptive threshold with tiles the
     * size of the whole bitmap, so a single tile covers the page; smoothing is 2 in each direction
     * and the score fraction 0.
     */
    public void applyBinarizeFilter() {
        if (getVisibility() != View.INVISIBLE) {
            cacheCanvasReady = false;
            if (!usingScaled && !filterDirty) {
                if (editedBitmap == null) {
                    editedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                } else if (editedBitmap.getWidth() != mainBitmap.getWidth() || editedBitmap.getHeight() != mainBitmap.getHeight()) {
                    editedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }
            } else {
                mainBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
                if (usingScaled) {
                    transformDirty = true;
                }
                usingScaled = false;
                filterDirty = false;
            }
            int width = mainBitmap.getWidth();
            int height = mainBitmap.getHeight();
            editedBitmap = WriteFile.writeBitmap(Binarize.otsuAdaptiveThreshold(ReadFile.readBitmap(mainBitmap), width, height, 2, 2, 0.0F));
            cropDirty = true;
            showScaled = false;
        }
    }

    /**
     * Draw order matters. Text editing and the OCR overlay replace everything else. Otherwise a
     * resize preview and the live colour-filtered bitmap are drawn first, and the mode's handles
     * or the zoomed crop go over them. The first pass goes through drawFrame and also closes the
     * gallery's progress dialog.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (EditModeView.textEditMode) {
            editTextImage.draw(canvas, getWidth(), getHeight());
        } else if (canOverlay && initialized) {
            drawLayout(canvas);
        } else {
            if (showEditedPreview) {
                boundsRect.set(viewTransform.origin.x, viewTransform.origin.y, viewTransform.origin.x + viewWidth, viewTransform.origin.y + viewHeight);
                canvas.drawBitmap(editedBitmap, null, boundsRect, null);
            }
            if (BrightnessView.brightnessOn || BrightnessView.contrastOn) {
                boundsRect.set(viewTransform.origin.x, viewTransform.origin.y, viewTransform.origin.x + viewWidth, viewTransform.origin.y + viewHeight);
                // The colour-filtered draw uses mainBitmap only when no edit is pending in
                // editedBitmap and the cache is not drawing into mainBitmap.
                if (!cropDirty && !usingScaled && (!showScaled || cacheCanvas == null) && !transformDirty) {
                    canvas.drawBitmap(mainBitmap, null, boundsRect, colorFilterPaint);
                } else {
                    canvas.drawBitmap(editedBitmap, null, boundsRect, colorFilterPaint);
                }
            }
            if (initialized && needsLayout) {
                if (!isCropDragging) {
                    if (!skipDraw) {
                        if (MainScreen.pendingCapture) {
                            drawMode(canvas);
                        } else if (GalleryView.sdCardMounted && !cameraMode) {
                            drawModeCorners(canvas);
                        }
                    }
                } else {
                    // While zoomed, only the cropRect part of the current bitmap is drawn,
                    // stretched over the image rectangle.
                    tmpRect.left = (int) cropRect.left;
                    tmpRect.right = (int) cropRect.right;
                    tmpRect.top = (int) cropRect.top;
                    tmpRect.bottom = (int) cropRect.bottom;
                    if (!usingScaled && !cropDirty && !transformDirty && !filterDirty) {
                        canvas.drawBitmap(mainBitmap, tmpRect, boundsRect, null);
                    } else {
                        canvas.drawBitmap(editedBitmap, tmpRect, boundsRect, null);
                    }
                    scaleLabel = "x" + String.valueOf((float) mainBitmap.getWidth() / (tmpRect.right - tmpRect.left));
                }
            } else {
                drawFrame(canvas);
                updateCropRect();
                if (GalleryView.progressDialog.isShowing()) {
                    GalleryView.progressDialog.cancel();
                }
            }
        }
    }

    /**
     * Only a real size change of a visible, already initialized view triggers a relayout; the
     * first layout, with old size 0, leaves that to drawFrame.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        Log.e("TEST", "onSizeChanged (Dimensions)");
        if (oldWidth != 0 && oldHeight != 0 && initialized && getVisibility() == View.VISIBLE && (width != oldWidth || height != oldHeight)) {
            Log.e("TEST", "reinit params in onSizeChanged (Dimensions)");
            needsLayout = false;
            invalidate();
        }
    }

    /**
     * Text mode hands events to editTextImage. Otherwise each event goes to gestureDetector and is
     * then dispatched by action to the handlers for the current mode. Two TouchState objects track
     * up to two pointers by their MotionEvent index.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = true;
        if (EditModeView.textEditMode) {
            handled = editTextImage.handleTouch(event);
        } else {
            pointerCount = event.getPointerCount();
            int actionIndex = event.getActionIndex();
            multiTouch = false;
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The first pointer always uses state 0; upTime marks the press so mode-2
                    // drags can require a 150 ms hold.
                    touchStates[0].activeIndex = actionIndex;
                    touchStates[0].isTracking = true;
                    touchStates[0].upTime = System.currentTimeMillis();
                    lastTouch.set(event.getX(actionIndex), event.getY(actionIndex));
                    // During a zoom drag or with drawing suspended, only the start point is
                    // recorded so a pan starts from here; otherwise onTouchDown or onTouchDownAlt
                    // records it.
                    if (!isCropDragging && !skipDraw) {
                        if (!isCropped) {
                            if (MainScreen.pendingCapture) {
                                onTouchDown(event.getX(actionIndex), event.getY(actionIndex), touchStates[0]);
                                break;
                            }
                            if (GalleryView.sdCardMounted) {
                                switch (editMode) {
                                    case 0:
                                        onTouchDown(event.getX(actionIndex), event.getY(actionIndex), touchStates[0]);
                                        break;
                                    case 1:
                                        onTouchDown(event.getX(actionIndex), event.getY(actionIndex), touchStates[0]);
                                        break;
                                    case 2:
                                        onTouchDown(event.getX(actionIndex), event.getY(actionIndex), touchStates[0]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        if (scaleToggle) {
                            onTouchDown(event.getX(actionIndex), event.getY(actionIndex), touchStates[0]);
                            break;
                        }
                        onTouchDownAlt(event.getX(actionIndex), event.getY(actionIndex), touchStates[0]);
                        break;
                    }
                    touchStates[0].pointA.set(event.getX(actionIndex), event.getY(actionIndex));
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchStates[0].isTracking) {
                        touchStates[0].reset();
                    }
                    if (touchStates[1].isTracking) {
                        touchStates[1].reset();
                    }
                    // On lift after a scale drag, the fifth-size preview is replaced by a full
                    // target-size bitmap. previewImage receives a copy scaled by MainScreen.previewScale
                    // so it fits the screen.
                    if (usingScaled && showEditedPreview) {
                        editedBitmap = Bitmap.createScaledBitmap(mainBitmap, targetWidth, targetHeight, false);
                        if (previewImage.getVisibility() == View.INVISIBLE) {
                            previewImage.setVisibility(View.VISIBLE);
                        }
                        updateScaleFactors(false, editedBitmap);
                        previewImage.setImageBitmap(Bitmap.createScaledBitmap(editedBitmap, (int) (editedBitmap.getWidth() * MainScreen.previewScale),
                                (int) (editedBitmap.getHeight() * MainScreen.previewScale), false));
                        updateViewTransform();
                        if (!BrightnessView.isShowing()) {
                            BrightnessView.show();
                        }
                        canWarnSmall = true;
                        showEditedPreview = false;
                        updateCropRect();
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Single-pointer editing: each tracked state moves its corner or edge by the
                    // current mode. Strict rectangle moves are used in crop modes and free moves
                    // in perspective modes.
                    if (!isCropDragging && !multiTouch && !skipDraw) {
                        for (int i = 0; i < touchStates.length; i++) {
                            TouchState state = touchStates[i];
                            if (state.isTracking && state.isFirst) {
                                if (!isCropped) {
                                    if (MainScreen.pendingCapture) {
                                        if (cropMode) {
                                            moveCornerByTouch(event.getX(state.activeIndex), event.getY(state.activeIndex), state);
                                        } else {
                                            moveCornerStrict(event.getX(state.activeIndex), event.getY(state.activeIndex), state);
                                        }
                                    } else if (GalleryView.sdCardMounted) {
                                        switch (editMode) {
                                            case 0:
                                                moveCornerStrict(event.getX(state.activeIndex), event.getY(state.activeIndex), state);
                                                break;
                                            case 1:
                                                moveCornerByTouch(event.getX(state.activeIndex), event.getY(state.activeIndex), state);
                                                break;
                                            case 2:
                                                // A resize starts only after the finger has been
                                                // down more than 150 ms, so a quick tap does not
                                                // resize. A second pointer instead sets both hit
                                                // flags so the pinch branch below takes over.
                                                if (pointerCount < 2) {
                                                    state.downTime = System.currentTimeMillis() - state.upTime;
                                                    if (state.downTime > 150L) {
                                                        scaleByTouch(event.getX(state.activeIndex), event.getY(state.activeIndex), state);
                                                    }
                                                    break;
                                                }
                                                state.isScrolling = true;
                                                state.isScaling = true;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else if (scaleToggle) {
                                    moveCornerStrict(event.getX(state.activeIndex), event.getY(state.activeIndex), state);
                                } else if (pointerCount < 2) {
                                    state.downTime = System.currentTimeMillis() - state.upTime;
                                    if (state.downTime > 150L) {
                                        scaleByTouch(event.getX(state.activeIndex), event.getY(state.activeIndex), state);
                                    }
                                } else {
                                    state.isScrolling = true;
                                    state.isScaling = true;
                                }
                            }
                        }
                    }
                    // multiTouch is set only when every tracked pointer has pushed its handle
                    // against an image border, so two corner drags stay corner drags until both
                    // are blocked.
                    if (pointerCount >= 2 || isCropDragging) {
                        if (!isCropDragging) {
                            multiTouch = true;
                            for (int i = 0; i < touchStates.length; i++) {
                                if (touchStates[i].isTracking && touchStates[i].isFirst) {
                                    multiTouch = multiTouch && (touchStates[i].isScrolling || touchStates[i].isScaling);
                                }
                            }
                        }
                        if (multiTouch || isCropDragging || skipDraw) {
                            for (int i = 0; i < touchStates.length; i++) {
                                TouchState state = touchStates[i];
                                if (state.isTracking && state.isFirst) {
                                    if (multiTouch) {
                                        state.isScaling = false;
                                        state.isScrolling = false;
                                    }
                                    // Two pointers pinch the crop about lastTouch. In pinch mode,
                                    // pointA is stepped back by the last delta so scaleCropRect
                                    // sees that movement again.
                                    if (pointerCount > 1) {
                                        if (multiTouch && !skipDraw) {
                                            curTouch.copyFrom(state.pointA);
                                            state.pointA.copyFrom(state.pointA.difference(state.pointB));
                                        } else {
                                            curTouch.set(event.getX(state.activeIndex), event.getY(state.activeIndex));
                                        }
                                        scaleCropRect(state, lastTouch, curTouch);
                                        invalidate();
                                    } else {
                                        if (multiTouch) {
                                            curTouch.copyFrom(state.pointA);
                                            state.pointA.copyFrom(state.pointA.difference(state.pointB));
                                        } else {
                                            curTouch.set(event.getX(state.activeIndex), event.getY(state.activeIndex));
                                            state.pointB.copyFrom(curTouch.difference(state.pointA));
                                        }
                                        // One-finger pan while zoomed. The crop is clamped so it
                                        // stays inside the bitmap, the screen delta is scaled to
                                        // bitmap pixels (crop size over view size), and the crop
                                        // moves opposite to the finger so the image follows it.
                                        // The int cast drops movement below one bitmap pixel.
                                        if (isCropDragging) {
                                            int width;
                                            if (usingScaled) {
                                                width = editedBitmap.getWidth();
                                            } else {
                                                width = mainBitmap.getWidth();
                                            }
                                            int height;
                                            if (usingScaled) {
                                                height = editedBitmap.getHeight();
                                            } else {
                                                height = mainBitmap.getHeight();
                                            }
                                            if (cropRect.left - state.pointB.x < 0.0F) {
                                                cropRect.right -= cropRect.left;
                                                cropRect.left = 0.0F;
                                                state.pointB.x = 0.0F;
                                            }
                                            if (cropRect.top - state.pointB.y < 0.0F) {
                                                cropRect.bottom -= cropRect.top;
                                                cropRect.top = 0.0F;
                                                state.pointB.y = 0.0F;
                                            }
                                            if (cropRect.bottom - state.pointB.y > height) {
                                                cropRect.top += height - cropRect.bottom;
                                                cropRect.bottom = height;
                                                state.pointB.y = 0.0F;
                                            }
                                            if (cropRect.right - state.pointB.x > width) {
                                                cropRect.left += width - cropRect.right;
                                                cropRect.right = width;
                                                state.pointB.x = 0.0F;
                                            }
                                            state.pointB.scaleXY((cropRect.right - cropRect.left) / viewWidth, (cropRect.bottom - cropRect.top) / viewHeight);
                                            cropRect.offset(-(int) state.pointB.x, -(int) state.pointB.y);
                                            state.pointA.copyFrom(curTouch);
                                            invalidate();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Rebuilds the pinch centre from the tracked pointers' pointA values, passed
                    // through scale(2.0F), for the next event.
                    lastTouch.set(0.0F, 0.0F);
                    for (int i = 0; i < touchStates.length; i++) {
                        if (touchStates[i].isTracking && touchStates[i].isFirst) {
                            lastTouch.add(touchStates[i].pointA);
                        }
                    }
                    lastTouch.scale(2.0F);
                    break;
                // Takes the first free state for the new pointer; if none is free the event still
                // runs the touch-down handler with state 0.
                case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        int stateIndex = 0;
                        for (int i = 0; i < touchStates.length; i++) {
                            if (!touchStates[i].isTracking) {
                                // MotionEvent pointer indices are packed. A new pointer at index 0
                                // pushes the existing one to index 1, so the other state is
                                // pointed at index 1.
                                if (actionIndex == 0) {
                                    touchStates[1 - i].activeIndex = 1;
                                }
                                touchStates[i].activeIndex = actionIndex;
                                touchStates[i].isTracking = true;
                                touchStates[i].upTime = System.currentTimeMillis();
                                touchStates[i].pointA.set(event.getX(actionIndex), event.getY(actionIndex));
                                stateIndex = i;
                                break;
                            }
                        }
                        if (!isCropDragging && !skipDraw) {
                            if (!isCropped) {
                                if (MainScreen.pendingCapture) {
                                    onTouchDown(event.getX(actionIndex), event.getY(actionIndex), touchStates[stateIndex]);
                                } else if (GalleryView.sdCardMounted) {
                                    switch (editMode) {
                                        case 0:
                                            onTouchDown(event.getX(actionIndex), event.getY(actionIndex), touchStates[stateIndex]);
                                            break;
                                        case 1:
                                            onTouchDown(event.getX(actionIndex), event.getY(actionIndex), touchStates[stateIndex]);
                                            break;
                                        case 2:
                                            onTouchDown(event.getX(actionIndex), event.getY(actionIndex), touchStates[stateIndex]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else if (scaleToggle) {
                                onTouchDown(event.getX(actionIndex), event.getY(actionIndex), touchStates[stateIndex]);
                            } else {
                                onTouchDownAlt(event.getX(actionIndex), event.getY(actionIndex), touchStates[stateIndex]);
                            }
                        }
                        lastTouch.translate(event.getX(actionIndex), event.getY(actionIndex));
                        lastTouch.scale(2.0F);
                        break;
                    }
                // Frees the state of the lifted pointer. If index 0 lifts, the remaining pointer
                // moves to index 0, so state 1 is re-pointed there.
                case MotionEvent.ACTION_POINTER_UP:
                    for (int i = 0; i < touchStates.length; i++) {
                        if (touchStates[i].activeIndex == actionIndex) {
                            touchStates[i].reset();
                            if (actionIndex == 0) {
                                touchStates[1].activeIndex = 0;
                            }
                            break;
                        }
                    }
                    break;
                default:
                    // Returning false for other actions tells the framework this listener did not
                    // consume them.
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * Runs FilterTask on AsyncTask's default serial executor, and only while the view is visible.
     */
    public void startFilterTask() {
        if (getVisibility() == View.VISIBLE) {
            new FilterTask(this).execute(new Void[0]);
        }
    }

    /**
     * Same preamble as applyConvertFilter. A float grayscale pass then feeds sobelFilterScript
     * with scale 23 and offset 0.14, writing back into inputAllocation and editedBitmap.
     * typeBuilder is sized to mainBitmap on every call because applySobelEdges leaves it sized to
     * the preview.
     */
    public void applySobelFilterStrong() {
        if (getVisibility() != View.INVISIBLE) {
            cacheCanvasReady = false;
            if (!usingScaled && !filterDirty) {
                if (editedBitmap == null) {
                    editedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                } else if (editedBitmap.getWidth() != mainBitmap.getWidth() || editedBitmap.getHeight() != mainBitmap.getHeight()) {
                    editedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }
            } else {
                mainBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
                if (usingScaled) {
                    transformDirty = true;
                }
                usingScaled = false;
                filterDirty = false;
            }
            inputAllocation = Allocation.createFromBitmap(renderScript, mainBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            if (typeBuilder == null) {
                initFilterScripts();
            }
            typeBuilder.setX(mainBitmap.getWidth());
            typeBuilder.setY(mainBitmap.getHeight());
            outputAllocation = Allocation.createTyped(renderScript, typeBuilder.create());
            grayscaleKernel.forEach_convert(inputAllocation, outputAllocation);
            renderScript.finish();
            sobelFilterScript.invoke_setInputAllocation(outputAllocation);
            sobelFilterScript.set_height(mainBitmap.getHeight());
            sobelFilterScript.set_width(mainBitmap.getWidth());
            sobelFilterScript.set_scale(23.0F);
            sobelFilterScript.set_offset(0.14F);
            sobelFilterScript.forEach_convert(outputAllocation, inputAllocation);
            inputAllocation.copyTo(editedBitmap);
            renderScript.finish();
            cropDirty = true;
            showScaled = false;
        }
    }

    /**
     * Identical to applySobelFilterStrong except for the Sobel parameters, scale 10 and offset
     * 0.4.
     */
    public void applySobelFilterSoft() {
        if (getVisibility() != View.INVISIBLE) {
            cacheCanvasReady = false;
            if (!usingScaled && !filterDirty) {
                if (editedBitmap == null) {
                    editedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                } else if (editedBitmap.getWidth() != mainBitmap.getWidth() || editedBitmap.getHeight() != mainBitmap.getHeight()) {
                    editedBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }
            } else {
                mainBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
                if (usingScaled) {
                    transformDirty = true;
                }
                usingScaled = false;
                filterDirty = false;
            }
            inputAllocation = Allocation.createFromBitmap(renderScript, mainBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            if (typeBuilder == null) {
                initFilterScripts();
            }
            typeBuilder.setX(mainBitmap.getWidth());
            typeBuilder.setY(mainBitmap.getHeight());
            outputAllocation = Allocation.createTyped(renderScript, typeBuilder.create());
            grayscaleKernel.forEach_convert(inputAllocation, outputAllocation);
            renderScript.finish();
            sobelFilterScript.invoke_setInputAllocation(outputAllocation);
            sobelFilterScript.set_height(mainBitmap.getHeight());
            sobelFilterScript.set_width(mainBitmap.getWidth());
            sobelFilterScript.set_scale(10.0F);
            sobelFilterScript.set_offset(0.4F);
            sobelFilterScript.forEach_convert(outputAllocation, inputAllocation);
            inputAllocation.copyTo(editedBitmap);
            renderScript.finish();
            cropDirty = true;
            showScaled = false;
        }
    }

    // Size of the magnifier shown while a corner is dragged.
    public void computeHandleSizes() {
        // Portrait mode makes the magnifier 0.17 of the longer screen side wide and 0.2 of the
        // shorter tall; landscape mode makes it 0.25 of the shorter side wide and 0.1 of the
        // longer tall. On 1080 × 1920 that gives 326 × 216 and 270 × 192; any other orientation
        // mode leaves it 0 × 0.
        float rectWidth = 0.0F;
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float rectHeight;
        if (MainScreen.orientationMode == 0) {
            if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
                rectHeight = 0.2F * displayMetrics.widthPixels;
                rectWidth = displayMetrics.heightPixels * 0.17F;
            } else {
                rectHeight = 0.2F * displayMetrics.heightPixels;
                rectWidth = displayMetrics.widthPixels * 0.17F;
            }
        } else {
            rectHeight = 0.0F;
        }
        if (MainScreen.orientationMode == 1) {
            if (displayMetrics.heightPixels < displayMetrics.widthPixels) {
                rectHeight = 0.1F * displayMetrics.widthPixels;
                rectWidth = displayMetrics.heightPixels * 0.25F;
            } else {
                rectHeight = 0.1F * displayMetrics.heightPixels;
                rectWidth = displayMetrics.widthPixels * 0.25F;
            }
        }
        iconRect = new Rect(0, 0, (int) rectWidth, (int) rectHeight);
        iconBounds = new Rect(0, 0, (int) rectWidth + 5, (int) rectHeight + 5);
    }
}
