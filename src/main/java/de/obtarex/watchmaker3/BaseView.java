/*
 * Runs an assembly puzzle with two sides, in which parts are dragged, turned and screwed onto
 * target positions on a plate. Each part is a PartImageView laid over the desk and is addressed by
 * an index into parallel per-side arrays that hold positions, angles, targets and ordering rules.
 * The unsuffixed fields alias the arrays of the side on screen, and flip swaps them all together.
 * Touches move, turn or nudge the selected part in a normalized frame where the fitted plate spans
 * -1 to 1, and onDraw then tests every part against its target, snaps it in when the ordering
 * rules allow, and places its view. onLayout must run once before the rest of the code, after
 * setDesktop has supplied the layout that receives the part views, because it measures the desk,
 * scales the bitmaps, creates the views and looks up the named part indexes.
 */
package de.obtarex.watchmaker3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

/**
 * Keeps the whole puzzle state in fields. Its own canvas only carries the status line, optional
 * debug text and the hint dot; parts, arrows and hint markers are separate views that this class
 * positions.
 */
public class BaseView extends AppCompatImageView {

    /**
     * Tool id meaning "nothing selected"; setTool falls back to it whenever a tool needs a part
     * and none is selected. Its value 5 lies between TWEEZER (4) and PLAY (6), so all tool ids
     * stay distinct.
     */
    static int SELECT = 5;
    public static String TAG="Watchmaker:BaseView";
    AlphaAnimation alphaAnimation;
    ImageView bahnView;
    int bahn_x, bahn_y;
    ImageView bahnview;
    Bitmap bm_bahn_scaled;
    Bitmap bm_minuten_zeiger_ok;
    FrameLayout camview;
    int count_static_back;
    int count_static_front;
    TextView debugText;
    RelativeLayout deskTop;
    Bitmap general_small_screw;
    ColorMatrixColorFilter grayScaleFilter;
    int[] intOrder;
    ObjectAnimator objectAnimation, objectAnimationDatumsring;
    Player player;
    float px1,py1,px2,py2,px3,py3;
    /**
     * Current tool id, either SELECT or one of the constants declared with MOVE; the touch
     * listener branches on it to decide what a gesture does.
     */
    int tool;
    ImageView v_hint_move, v_hint_rotate, v_hint_screw;
    ImageView v_move_down_active, v_move_down_inactive, v_move_left_active, v_move_left_inactive, v_move_right_active, v_move_right_inactive, v_move_up_active, v_move_up_inactive;
    boolean hasProFeatures = true;
    boolean isBasic = true;
    boolean proVersion = true;
    /**
     * Largest distance, in normalized plate units, between a part's center and its target on each
     * axis for the part to count as positioned; since the plate spans 2 units, 0.01 is half a
     * percent of its width.
     */
    float position_tolerance = 0.01f;
    // offset for moving with the tweezer
    float tweezer_offset = 0.005f;
    boolean show_select_areas = false;
    boolean showNumbers = false;
    boolean werte_finden = false;
    /**
     * Finished-part count of the shown side as last seen by getStatus; the hint and real-time
     * buttons are refreshed only when a new count differs from it.
     */
    int actualStatus = -1;
    /**
     * Start of the wait between hints: checkHint reports HINT_WAITING once time_until_next_hint ms
     * have passed since this time, and giveHint resets it whenever it shows a marker.
     */
    long time_of_last_hint = System.currentTimeMillis();
    long time_until_next_hint = 60000;
    float select_tolerance = 0.1f;
    /**
     * Largest finger travel per axis, in normalized units, for an up event to count as a tap;
     * check_select_stack reuses it as the distance under which two part centers count as stacked.
     */
    float tap_select_tolerance = 0.02f;
    float select_tolerance_factor = 20f;
    /**
     * Swing counter steps per half swing in play: a part with a rotation_angle holds one end angle
     * for 90 counts and the other end for the next 90.
     */
    int anker_zyklus = 90;
    /**
     * Distance from the target per axis, in normalized units, under which onDraw shows the
     * direction arrows for the selected part; screwable parts use the wider value below.
     */
    float when_to_show_compass = .03f;
    float when_to_show_compass_for_screws = .05f;
    /**
     * Angle tolerances in degrees used by checkAngleSimple: 1 for ordinary parts and 5 for
     * screwable ones.
     */
    int angle_tolerance_small = 1;
    int angle_tolerance_large = 5;
    /**
     * Degrees a placed part with a fixed target angle must be turned before a rotate drag starts
     * to move it.
     */
    int release_angle_tolerance = 10;
    /**
     * Base of the random delay in findAll: a part stamped lost less than 10 * random * 10 ms ago,
     * that is between 0 and 100 ms, is left in place.
     */
    long find_lost_after_millis = 10;
    /**
     * Milliseconds that the assembled puzzle plays at first start or after reset before stopAll
     * and explode run.
     */
    int laufzeitStart = 4000;
    /**
     * Distance in normalized units by which a part is shifted up and left on both axes, when
     * onDraw refuses to snap it or releaseGroupElement frees it.
     */
    float move_a_bit_amount = 0.01f;
    /**
     * Percentage from 0 to 100, clamped by setStackOpacity. At 100 parts are opaque unless a hint
     * or highlight dims them; below 100 each part's alpha follows its stack_order, as worked out
     * in drawImageView.
     */
    int stackOpacity = 100;
    boolean layoutSet = false;
    boolean trainStarted = false;
    boolean doubleClickOrderIsCreated = false;
    int countNormalClicks = 0;
    int lastOrderElement = 0;
    boolean showingHint = false;
    boolean wasDoubleClick = false;
    boolean showsBack = true;
    /**
     * Part marked by a hint or by a selectNextElement step, or -1. onDraw puts a dot on its
     * target, and drawImageView keeps it at full alpha while the other parts are dimmed.
     */
    int hint_element=-1;
    int lastDoubleClickElement=-1;
    int hint_type = -1;
    /**
     * Hint kinds that giveHint stores in hint_type; onDraw colours the dot by them.
     */
    int SCREW_HINT = 1;
    int ROTATE_HINT = 2;
    int POSITION_HINT = 3;
    /**
     * Results of checkHint. Callers compare with > HINT_NOT_AVAILABLE, so the numeric order of
     * these values matters.
     */
    int HINT_NOT_AVAILABLE = 0;
    int HINT_WAITING = 1;
    int HINT_PRO_VERSION = 2;
    int HINT_AVAILABLE = 3;
    /**
     * Press length in ms under which an up event can be a tap; in REALTIME a longer press clears
     * the keep-screen-on flag.
     */
    long TAP_TIME = 300;
    long DOUBLE_TAP_TIME = 300;
    Elements parts = new Elements();
    /**
     * Pairs of part indexes, [k][0] on the back and [k][1] on the front, for parts present on both
     * sides; flip, explode and reset show, hide or snap the static copy on the side in view.
     */
    int[][] gemeinsam = Elements.getGemeinsam();

    int[] elements_back = Elements.getElements_back();
    String[] names_back = Elements.getNames_back();
    PartImageView[] views_back = new PartImageView[elements_back.length];
    float[][] target_points_back = Elements.getTarget_points_back();
    float[][] actual_points_back;
    /**
     * init_points_back and actual_points_back name the same array, so a change through one is seen
     * through the other.
     */
    float[][] init_points_back = actual_points_back = Elements.getActual_points_back();
    float[] actual_angles_back = Elements.getActual_angles_back();
    long[] element_lost_back = Elements.getElement_lost_back();
    float[] target_angles_back = Elements.getTarget_angles_back();
    float[] target_angles_step_back = Elements.getTarget_angles_steps_back();
    float[][] start_points_back = Elements.getStart_points_back();
    float[] start_angles_back = Elements.getStart_angles_back();
    int[] rotation_speed_back = Elements.getRotation_speed_back();
    int[] stack_order_back = Elements.getStack_order_back();
    int[] rotation_angle_back = Elements.getRotation_angle_back();
    // drawing order
    int[] drawing_order_back = Elements.getDrawing_order_back();
    /**
     * For each part, the parts that lock it while they are placed; read by isLocked and
     * checkElementCanBeMoved.
     */
    int[][] element_is_locked_by_back = Elements.getElement_is_locked_by_back();
    /**
     * For each part, the parts that must not yet be placed when it is set: checkElementCanBeSet
     * refuses to set it while one of them is placed, and isLocked fixes it once one is.
     */
    int[][] element_must_be_before_back = Elements.getElement_must_be_before_back();
    /**
     * For each part, the parts that must already be placed, or be at their position and angle,
     * before it can be set; entries may be null and are checked for that.
     */
    int[][] element_cannot_be_before_back = Elements.getElement_cannot_be_before_back();
    boolean[] is_visible_back = Elements.getIs_visible_back();
    boolean[] can_screw_back = Elements.getCan_screw_back();
    boolean[] has_info_back = Elements.getHasInfo_back();
    boolean[] angle_must_be_ok_back = Elements.getAngleMustBeOk_back();
    boolean[] is_static_back = Elements.getIsStatic_back();
    boolean[] screw_locked_back = Elements.getScrew_locked_back();

    int unruh_element = -1;
    /**
     * play lets this part turn while unplaced as long as the part at unruh_element is placed, and
     * someElementsToPlay ignores it; both indexes start at -1.
     */
    int nur_unruh_element = -1;
    int drawing_order_nur_unruh_element = 4;

    int gehaeuse_hinten = -1;
    int gehaeuse_vorne = -1;
    int gehaeuse_stiftfassung_vorne = -1;
    int glasring_vorne = -1;
    int federhausbruecke = -1;
    int minutenradbruecke = -1;
    int zifferblatt = -1;
    int minutenzeiger = -1;
    int sekundenzeiger = -1;
    int stundenzeiger = -1;
    int unruhkloben = -1;
    int ankerradkloben = -1;
    int ankerrad = -1;
    int unruh = -1;
    int federhaus = -1;
    int unruhspirale = -1;

    int platine_1_hinten = -1;
    int platinenhalterung_1_hinten = -1;
    int platinenhalterung_2_hinten = -1;
    int platinenhalterung_3_hinten = -1;
    int kette_um_federhaus_hinten = -1;
    int federhaus_hinten = -1;
    int kette_um_schnecke_hinten = -1;
    int kette_hinten = -1;
    int schnecke_hinten = -1;
    int platine_1_lager_hinten = -1;

    int[] elements_front = Elements.getElements_front();
    String[] names_front = Elements.getNames_front();
    PartImageView[] views_front = new PartImageView[elements_front.length];
    float[][] target_points_front = Elements.getTarget_points_front();
    float[][] actual_points_front;
    float[][] init_points_front = actual_points_front = Elements.getActual_points_front();
    float[] actual_angles_front = Elements.getActual_angles_front();
    long[] element_lost_front = Elements.getElement_lost_front();
    float[] target_angles_front = Elements.getTarget_angles_front();
    float[] target_angles_step_front = Elements.getTarget_angles_steps_front();
    float[][] start_points_front = Elements.getStart_points_front();
    float[] start_angles_front = Elements.getStart_angles_front();
    int[] rotation_speed_front = Elements.getRotation_speed_front();
    int[] stack_order_front = Elements.getStack_order_front();
    int[] rotation_angle_front = Elements.getRotation_angle_front();
    int[] drawing_order_front = Elements.getDrawing_order_front();
    int[][] element_is_locked_by_front = Elements.getElement_is_locked_by_front();
    int[][] element_must_be_before_front = Elements.getElement_must_be_before_front();
    int[][] element_cannot_be_before_front = Elements.getElement_cannot_be_before_front();
    boolean[] is_visible_front = Elements.getIs_visible_front();
    boolean[] can_screw_front = Elements.getCan_screw_front();
    boolean[] screw_locked_front = Elements.getScrew_locked_front();
    boolean[] has_info_front = Elements.getHasInfo_front();
    boolean[] angle_must_be_ok_front = Elements.getAngleMustBeOk_front();
    boolean[] is_static_front = Elements.getIsStatic_front();

    // arrays of the side currently shown
    float[] distances = start_angles_back;
    int[] elements = elements_back;
    String[] names = names_back;
    float[][] target_points = target_points_back;
    float[][] actual_points = actual_points_back;
    float[] actual_angles = actual_angles_back;
    long[] element_lost = element_lost_back;
    float[] target_angles = target_angles_back;
    float[] target_angles_step = target_angles_step_back;
    float[][] start_points = start_points_back;
    float[] start_angles = start_angles_back;
    int[] stack_order = stack_order_back;
    int[] rotation_speed = rotation_speed_back;
    int[] rotation_angle = rotation_angle_back;
    int[] drawing_order = drawing_order_back;
    int[][] element_is_locked_by = element_is_locked_by_back;
    int[][] element_must_be_before = element_must_be_before_back;
    int[][] element_cannot_be_before = element_cannot_be_before_back;
    boolean[] is_visible = is_visible_back;
    boolean[] can_screw = can_screw_back;
    boolean[] screw_locked = screw_locked_back;
    PartImageView[] views = views_back;
    boolean[] has_info = has_info_back;
    boolean[] angle_must_be_ok = angle_must_be_ok_back;
    boolean[] is_static = is_static_back;
    /**
     * Movement threshold for a placed part. The drag test joins the two axis checks with "or", so
     * the part stays where it is while either offset is below this value divided by scale.
     */
    float release_element_ok = position_tolerance;
    /**
     * Degrees of turn per normalized unit of finger travel: rotate_fast for horizontal and
     * rotate_slow for vertical travel.
     */
    long rotate_fast = 50;
    long rotate_slow = 25;
    /**
     * Message shown when a part reaches its target but may not be set; onDraw resets it each frame
     * and checkElementCanBeSet switches it when a required earlier part is missing.
     */
    int messageText = R.string.teil_nicht_hier;
    Bitmap bm_bahn = BitmapFactory.decodeResource(getResources(), R.drawable.bahn);
    boolean rotate = false;
    /**
     * When false, onDraw skips all target tests and snapping; explode and play clear it on each
     * frame and set it again in their final runnable.
     */
    boolean check_bitmap = true;
    /**
     * Tool ids; SELECT, declared above, fills the gap at 5.
     */
    int MOVE = 1, ROTATE = 2, SCREWDRIVER = 3, TWEEZER = 4, PLAY = 6, DETAILS = 7, HINT = 8, SELECTNEXT = 9, REALTIME = 10;
    int tweezer_tolerance = 50;
    Rect rect = new Rect();
    /**
     * scale and plate_scale turn source bitmap pixels into screen pixels. The plate_* fields give
     * the fitted plate in pixels, and desk_*_norm give the desk edges in normalized units;
     * onLayout sets all of them once.
     */
    float scale = 1, plate_scale = 1;
    float plate_x = 0, plate_y = 0, plate_width = 0, plate_height = 0, desk_width = 0, desk_height = 0, desk_width_norm = 0, desk_height_norm = 0, desk_top_norm = 0, desk_bottom_norm = 0, desk_left_norm = 0, desk_right_norm = 0;
    int w = 0;
    int w2 = 0, w3 = 80;
    /**
     * Frame counter for the posting loops in explode and play; frame z is posted z*5 ms ahead.
     */
    int z = 0;
    /**
     * Swing counter shared by every swinging part in play; it runs from 0 up past 180 and then
     * restarts at 0.
     */
    int z1 = 0;
    /**
     * Index of the selected part on the shown side, or -1 when none is selected.
     */
    int selected = -1;
    boolean animate = false;
    /**
     * True while play frames are pending; the touch listener then ignores touches unless the tool
     * is REALTIME.
     */
    boolean isPlaying = false;
    /**
     * True during the start run; it keeps the case parts visible through checkShowGehaeuse and
     * checkShowGlasring, and stopAll clears it.
     */
    boolean isInitPlaying = false;
    /**
     * Turns on the status line in onDraw and allows unforced toasts in showMessage.
     */
    boolean showStatus = false;
    float touchx = 0, touchy = 0;
    double movespeed = 1;
    long touchdownAt = 0;
    long doubleTapStart = 0;
    boolean wasMultiTouch = false;
    int selectedOnDoubleTap = 0;
    int currentapiVersion = Build.VERSION.SDK_INT;
    ImageView desk;
    Bitmap bm;
    Bitmap bm_mit_ziff;
    Bitmap frontbm;
    Context context_;
    Activity activity_;
    View view;
    Button button;
    Toast toast;
    Bitmap move_down_active, move_down_inactive, move_left_active, move_left_inactive, move_right_active, move_right_inactive, move_up_active, move_up_inactive;
    Bitmap hint_move, hint_rotate, hint_screw;
    /**
     * Scaled part bitmaps per side, filled in onLayout. The constructor decodes the front ones at
     * source size and leaves the back array empty until then, which the null checks in isLost and
     * willBeLost cover.
     */
    Bitmap[] bitmaps_back;
    /**
     * Whether each part sits on its target; for screwable parts screw_locked tracks tightening
     * separately, and getStatus counts a screw as finished only when both are true.
     */
    boolean[] element_ok_back;
    Bitmap[] bitmaps_front;
    boolean[] element_ok_front;
    Bitmap[] bitmaps;
    boolean[] element_ok;
    Paint paint;

    /**
     * Keeps the desk image view and three desk bitmaps: the back plate, the front plate, and a
     * back variant used once isZiffOk is true. Decodes arrow and hint images and installs the
     * touch listener that implements the tools; part views and scaled bitmaps are created later in
     * onLayout.
     */
    public BaseView(Context context, Activity activ, ImageView desk, Bitmap bm, Bitmap frontbm, Bitmap bm_mit_ziff) {
        super(context);
        this.desk = desk;
        this.bm = bm;
        this.bm_mit_ziff = bm_mit_ziff;
        this.frontbm = frontbm;
        context_ = context;
        activity_ = activ;
        view = getRootView();
        button = new Button(context);
        button.setText("Click");
        toast = Toast.makeText(context, "...", Toast.LENGTH_SHORT);

        move_down_active = BitmapFactory.decodeResource(getResources(), R.drawable.move_down_active);
        move_down_inactive = BitmapFactory.decodeResource(getResources(), R.drawable.move_down_inactive);

        move_left_active = BitmapFactory.decodeResource(getResources(), R.drawable.move_left_active);
        move_left_inactive = BitmapFactory.decodeResource(getResources(), R.drawable.move_left_inactive);

        move_right_active = BitmapFactory.decodeResource(getResources(), R.drawable.move_right_active);
        move_right_inactive = BitmapFactory.decodeResource(getResources(), R.drawable.move_right_inactive);

        move_up_active = BitmapFactory.decodeResource(getResources(), R.drawable.move_up_active);
        move_up_inactive = BitmapFactory.decodeResource(getResources(), R.drawable.move_up_inactive);

        hint_move = BitmapFactory.decodeResource(getResources(), R.drawable.hint_move);
        hint_rotate = BitmapFactory.decodeResource(getResources(), R.drawable.hint_rotate);
        hint_screw = BitmapFactory.decodeResource(getResources(), R.drawable.hint_screw);
        bitmaps_back = new Bitmap[elements_back.length];
        element_ok_back = new boolean[elements_back.length];
        bitmaps_front = new Bitmap[elements_front.length];
        element_ok_front = new boolean[elements_front.length];
        // Front bitmaps are decoded here at source size and are replaced by scaled copies in
        // onLayout.
        for (int i = 0; i < elements_front.length; i++) {
            bitmaps_front[i] = BitmapFactory.decodeResource(getResources(), elements_front[i]);
            element_ok_front[i] = false;
        }
        // The back side is in view first; flip swaps these references for the front arrays.
        bitmaps = bitmaps_back;
        element_ok = element_ok_back;

        // enables drawing
        setWillNotDraw(false);
        setLongClickable(true);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
        // Handles a pointer sequence. DOWN records the start point and the part's start pose, MOVE
        // drags or turns the selected part relative to that start, and UP turns a short still
        // touch into a selection or, with the tweezer, nudges the part toward the edge band that
        // was touched.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While play frames run, touches are not consumed, except in REALTIME where a long
                // press is still read.
                if ((isPlaying && tool != REALTIME )) {
                    return false;
                }
                if( tool==REALTIME ) {
                    if( event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchdownAt = System.currentTimeMillis();
                    }else if( event.getAction() == MotionEvent.ACTION_UP) {
                        // a long press in real time mode lets the screen switch off again
                        if( (System.currentTimeMillis()-touchdownAt) >  TAP_TIME ){
                            showMessage(R.string.switch_off, true);
                            activity_.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }

                    return false;
                }
                hideHint();
                // A second finger switches to ROTATE for the rest of the gesture, and the UP
                // branch switches back to MOVE; a single finger leaves SELECTNEXT for MOVE.
                if (event.getPointerCount() > 1) {
                    setTool(ROTATE);
                    wasMultiTouch =true;
                }else {
                    if(tool==SELECTNEXT){
                        setTool(MOVE);
                    }
                }

                // Positions are normalized here once, so all later comparisons with touchx and
                // touchy use plate units.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    check_bitmap = true;
                    touchx = x_real_to_norm(event.getX());
                    touchy = y_real_to_norm(event.getY());

                    touchdownAt= System.currentTimeMillis();
                    wasDoubleClick = false;

                    // The start pose is captured because MOVE and ROTATE compute each new value
                    // from this start plus the total finger offset, not by adding up per-event
                    // steps.
                    if (selected >= 0) {
                        start_points[selected][0] = actual_points[selected][0];
                        start_points[selected][1] = actual_points[selected][1];
                        start_angles[selected] = actual_angles[selected];
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // The new angle is the start angle minus 50 degrees per unit dragged right
                        // and plus 25 per unit dragged down; for example, from 100 degrees a drag
                        // of 0.1 right and 0.4 down gives 100 - 5 + 10 = 105.
                        if (tool == ROTATE && selected >= 0) {
                            boolean mayHandle = false;
                            // A part may be turned unless it is placed, screwable and screwed in;
                            // a placed part is also refused while isLocked finds a placed part
                            // that depends on it or locks it.
                            if (!element_ok[selected] || !can_screw[selected] || !screw_locked[selected]) {
                                mayHandle = true;
                                if (element_ok[selected]) {
                                    if (isLocked(selected, true)) {
                                        showMessage(R.string.teil_fest);
                                        playSound(4);
                                        mayHandle = false;
                                    }
                                }
                            } else {
                                showMessage(R.string.schraube_fest);
                                playSound(4);
                                mayHandle = false;
                            }
                            // a placed element is not released by a small rotation
                            if (target_angles[selected] >= 0 && target_angles_step[selected] < 0) {
                                // Until the proposed angle differs from the current one by
                                // release_angle_tolerance, actual_angles is left unchanged, so a
                                // placed part with a fixed target angle only starts turning after
                                // the drag passes 10 degrees.
                                if (mayHandle && element_ok[selected] &&  Math.abs(actual_angles[selected] - (start_angles[selected] - (-touchx + x_real_to_norm(event.getX())) * rotate_fast - (touchy - y_real_to_norm(event.getY())) * rotate_slow)) < release_angle_tolerance) {
                                    mayHandle = false;
                                }
                            }
                            if (mayHandle) {
                                actual_angles[selected] = start_angles[selected] - (-touchx + x_real_to_norm(event.getX())) * rotate_fast - (touchy - y_real_to_norm(event.getY())) * rotate_slow;
                                // Wraps the angle into 0..360; for example, -15 becomes 345.
                                if (actual_angles[selected] > 360) {
                                    actual_angles[selected] -= 360;
                                } else if (actual_angles[selected] < 0) {
                                    actual_angles[selected] += 360;
                                }
                            }
                        }
                        else if (tool == MOVE && selected >= 0) {
                            boolean mayHandle = false;
                            // The same rule as for rotation decides whether a part may be moved.
                            if (!element_ok[selected] || !can_screw[selected] || !screw_locked[selected]) {
                                mayHandle = true;
                                if (element_ok[selected]) {
                                    if (isLocked(selected, true)) {
                                        showMessage(R.string.teil_fest);
                                        playSound(4);
                                        mayHandle = false;
                                    }
                                }
                            } else {
                                showMessage(R.string.schraube_fest);
                                playSound(4);
                                mayHandle = false;
                            }
                            // a placed element is not released by a small movement
                            if (mayHandle && element_ok[selected]) {
                                // With scale 1.08 the threshold is about 0.0093 units; until both
                                // axis offsets reach it, the part keeps its snapped position.
                                if (Math.abs(actual_points[selected][0] - (float) (start_points[selected][0] + movespeed * (-touchx + x_real_to_norm(event.getX())))) < (release_element_ok/ scale) || Math.abs(actual_points[selected][1] - (float) (start_points[selected][1] + movespeed * (-touchy + y_real_to_norm(event.getY())))) < (release_element_ok / scale)) {
                                    mayHandle = false;
                                }
                            }
                            if (mayHandle) {
                                // inLimitsX and inLimitsY test the part's current position, not
                                // the proposed one. At a desk edge they return a value just inside
                                // it and call setTool(SELECT), which sets selected to -1; the
                                // check on the next line guards against that.
                                actual_points[selected][0] = inLimitsX(selected, (float) (start_points[selected][0] + movespeed * (-touchx + x_real_to_norm(event.getX()))));
                                if (selected >= 0) actual_points[selected][1] =inLimitsY(selected, (float) (start_points[selected][1] + movespeed * (-touchy + y_real_to_norm(event.getY()))));
                            }
                        }
                    invalidate();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Counts as a tap when only one finger was used, the press was shorter than
                    // TAP_TIME, the tool is not TWEEZER, and the finger moved less than
                    // tap_select_tolerance on each axis.
                    if (!wasMultiTouch && (System.currentTimeMillis()-touchdownAt) < TAP_TIME && tool != TWEEZER && Math.abs(touchx-x_real_to_norm(event.getX())) < tap_select_tolerance && Math.abs( touchy-y_real_to_norm(event.getY())) < tap_select_tolerance ) {
                        // a short tap selects the topmost element at this position
                        int a=drawing_order.length-1;
                        boolean selectedElementFound=false;
                        while(!selectedElementFound && a>=0) {
                            int e_id=drawing_order[a];
                            // Negative entries are empty slots. check_select_stack passes over
                            // parts stacked on the selected one so that repeated taps reach lower
                            // parts, and Functions.checkSelect then decides whether the tap hits
                            // part e.
                            if(e_id<0) {a--;continue;}
                            if(check_select_stack(e_id,selected)){
                                if( Functions.checkSelect(tool,is_static[e_id],touchx, touchy, scale, actual_points, actual_angles, e_id,bitmaps,select_tolerance, desk_left_norm, desk_top_norm, desk_right_norm, desk_bottom_norm)){
                                    if(selected!=e_id) {
                                        selected = e_id;
                                        setTool(MOVE);
                                    }
                                    selected = e_id;
                                    selectedElementFound=true;
                                }
                                invalidate();
                                // Every part that passes the stack test gets its start pose reset,
                                // even when the tap misses it.
                                start_points[e_id][0] = actual_points[e_id][0];
                                start_points[e_id][1] = actual_points[e_id][1];
                                start_angles[e_id] = actual_angles[e_id];
                            }
                            a--;
                        }
                        // A tap that hits no part clears the selection through setTool(SELECT).
                        if (!selectedElementFound) {
                            hideHint();
                            setTool(SELECT);
                        }
                    }
                    if(tool==ROTATE && wasMultiTouch ){
                        setTool(MOVE);
                    }
                    wasMultiTouch =false;
                    // A tweezer lift at x -0.7 and y 0.1, for example, lies in the left band, so
                    // the selected part moves left by tweezer_offset (0.005); lifts outside the
                    // four bands change nothing.
                    if (tool == TWEEZER && selected >= 0) {
                        boolean mayHandle = false;
                        if (!element_ok[selected] || !can_screw[selected] || !screw_locked[selected]) {
                            mayHandle = true;
                            if (element_ok[selected]) {
                                if (isLocked(selected, true)) {
                                    showMessage(R.string.teil_fest);
                                    playSound(4);
                                    mayHandle = false;
                                }
                            }
                        } else {
                            showMessage(R.string.schraube_fest);
                            playSound(4);
                            mayHandle = false;
                        }
                        if (mayHandle) {
                            // left, right, top, bottom
                            if (x_real_to_norm(event.getX()) < -0.5 && y_real_to_norm(event.getY()) < 0.25 && y_real_to_norm(event.getY()) > -0.25) {
                                actual_points[selected][0] = actual_points[selected][0] - tweezer_offset;
                            } else if (x_real_to_norm(event.getX()) > 0.5 && y_real_to_norm(event.getY()) < 0.25 && y_real_to_norm(event.getY()) > -0.25) {
                                actual_points[selected][0] = actual_points[selected][0] + tweezer_offset;
                            } else if (y_real_to_norm(event.getY()) < -0.5 && x_real_to_norm(event.getX()) < 0.25 && x_real_to_norm(event.getX()) > -0.25) {
                                actual_points[selected][1] = actual_points[selected][1] - tweezer_offset;
                            } else if (y_real_to_norm(event.getY()) > 0.5 && x_real_to_norm(event.getX()) < 0.25 && x_real_to_norm(event.getX()) > -0.25) {
                                actual_points[selected][1] = actual_points[selected][1] + tweezer_offset;
                            }
                        }
                    }
                    invalidate();
                    return true;
                }
                return false;
            }
        });
    }

    // orders the other non static elements by their distance to element n
    protected int[] createOrderArray(int n) {
        // Returns null for an index outside elements. Each distance is the sum |dx| + |dy| of
        // center offsets; static parts and n itself get -1 and are left out of the result.
        if (n < 0 || n > (elements.length - 1)) return null;
        ArrayList<Integer> zahlenindizes = new ArrayList<Integer>();
        ArrayList<Float> abstandwerte = new ArrayList<Float>();
        int[] order = new int[distances.length];

        for (int i = 0; i < elements.length; i++) {
            if (is_static[i] || i==n) {
                distances[i] = -1;
            } else {
                distances[i] = Math.abs(actual_points[i][0] - actual_points[n][0]) +
                        Math.abs(actual_points[i][1] - actual_points[n][1]);
            }
        }
        // Insertion sort into ascending order; for example, distances -1, 0.4, 0.1, 0.3 go in as
        // [0.4], then [0.1, 0.4], then 0.3 between them, giving indexes 2, 3, 1.
        int i = 0;
        while (i < distances.length) {
            // ignore this element
            if (distances[i] < 0) {
            } else if (abstandwerte.isEmpty()) {
                abstandwerte.add(distances[i]);
                zahlenindizes.add(i);
            } else if (abstandwerte.size()==1 && abstandwerte.get(0) < distances[i]) {
                abstandwerte.add(distances[i]);
                zahlenindizes.add(i);
            } else if (abstandwerte.size()==1 && abstandwerte.get(0) >= distances[i]) {
                abstandwerte.add(0,distances[i]);
                zahlenindizes.add(0,i);
            } else if (abstandwerte.size() > 1 && abstandwerte.get(0) >= distances[i]) {
                abstandwerte.add(0,(distances[i]));
                zahlenindizes.add(0,i);
            } else if (abstandwerte.size() > 1 && abstandwerte.get(abstandwerte.size() - 1) <= distances[i]) {
                abstandwerte.add(distances[i]);
                zahlenindizes.add(i);
            } else if (abstandwerte.size() > 1) {
                for (int b = 0; b < abstandwerte.size() - 1; b++) {
                    if (abstandwerte.get(b) <= distances[i] && distances[i] <= abstandwerte.get(b + 1)) {
                        abstandwerte.add(b + 1, distances[i]);
                        zahlenindizes.add(b + 1, i);
                        break;
                    }
                }
            }
            i++;
        }
        // The result holds only the kept indexes, nearest first; an equal value goes before
        // existing equals at the head and after them at the tail.
        int[] order_ = new int[zahlenindizes.size()];
        for (int u = 0; u < abstandwerte.size(); u++) {
            order_[u] = zahlenindizes.get(u);
        }
        return order_;
    }

    /**
     * Decides whether a tap may pick part e while selected_ is selected. Any part may when nothing
     * is selected, lower indexes always may, and a higher index may only if its center is more
     * than tap_select_tolerance from the selected center on some axis; the selected part itself
     * fails this test.
     */
    protected boolean check_select_stack(int e, int selected_) {
        // if no element is selected
        if(selected_ < 0) return true;
        if (e < selected_) return true;
        if (selected_ >= 0 && (Math.abs(actual_points[selected_][0] - actual_points[e][0])>tap_select_tolerance || Math.abs(actual_points[selected_][1] - actual_points[e][1])>tap_select_tolerance)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        stackOpacity = 100;
        if (!layoutSet) {
            desk_width = desk.getWidth();
            desk_height = desk.getHeight();

            float scale_desk, desk_off_x, desk_off_y, plate_w, plate_h;
            // Fits the plate bitmap into the desk and keeps its aspect ratio. For a 1080x1920 desk
            // and a 1000x1000 bitmap, 1.08 < 1.92 selects the width-limited branch: plate
            // 1080x1080, scale 1.08, offset y 420, desk 2 by about 3.56 normalized units. The
            // plate height is computed in int arithmetic and truncates.
            if ((float) desk.getWidth() / bm.getWidth() < (float) desk.getHeight() / bm.getHeight()) {
                plate_w = desk.getWidth();
                plate_h = desk.getWidth() * bm.getHeight() / bm.getWidth();
                scale_desk = (float) desk.getWidth() / bm.getWidth();
                desk_off_y = (desk.getHeight() - plate_h) / 2f;
                float norm_factor = 2f / desk.getWidth();
                desk_width_norm = desk_width * norm_factor;
                desk_height_norm = desk_height * norm_factor;
                desk_off_x = 0;
            } else {
                plate_h = desk.getHeight();
                plate_w = desk.getHeight() * bm.getWidth() / bm.getHeight();
                scale_desk = (float) desk.getHeight() / bm.getHeight();
                desk_off_x = (desk.getWidth() - plate_w) / 2f;
                float norm_factor = 2f / desk.getHeight();
                desk_width_norm = desk_width * norm_factor;
                desk_height_norm = desk_height * norm_factor;
                desk_off_y = 0;
            }
            // Desk edges in normalized units centred on 0; in the example above, left and right
            // are at -1 and 1, and top and bottom near -1.78 and 1.78.
            desk_top_norm = desk_height_norm * -1f/2;
            desk_bottom_norm=desk_height_norm/2;
            desk_left_norm= -1f * desk_width_norm /2;
            desk_right_norm = desk_width_norm /2;
            plate_x = desk_off_x;
            plate_y = desk_off_y;
            plate_scale=scale_desk;
            plate_width=plate_w;
            plate_height=plate_h;
            scale = scale_desk;
            // for disabling bitmaps
            ColorMatrix grayScale = new ColorMatrix();
            grayScale.setSaturation(0);
            grayScaleFilter = new ColorMatrixColorFilter(grayScale);
            // The screw and minute-hand images are scaled by the plate factor, as the part bitmaps
            // are, so they line up with the plate.
            Bitmap bm_ = BitmapFactory.decodeResource(getResources(), R.drawable.general_small_screw);
            general_small_screw = Bitmap.createScaledBitmap(bm_, (int) (bm_.getWidth() * scale_desk),(int) (bm_.getHeight() * scale_desk), true);
            bm_ = BitmapFactory.decodeResource(getResources(), R.drawable.vorne_minutenzeiger_ok);

            bm_minuten_zeiger_ok = Bitmap.createScaledBitmap(bm_, (int) (bm_.getWidth() * scale_desk),(int) (bm_.getHeight() * scale_desk), true);

            // Part bitmaps are decoded again and scaled by the plate factor, which keeps their
            // size in proportion to the plate that targets are measured on.
            for (int id = 0; id < elements_back.length; id++) {
                Bitmap bm_b = BitmapFactory.decodeResource(getResources(), elements_back[id]);
                int w = bm_b.getWidth(), h = bm_b.getHeight();
                bitmaps_back[id] = Bitmap.createScaledBitmap(bm_b, (int) (w * scale_desk), (int) (h * scale_desk), true);
            }
            for (int id = 0; id < elements_front.length; id++) {
                Bitmap bm_b_d =BitmapFactory.decodeResource(getResources(), elements_front[id]);
                int w = bm_b_d.getWidth(), h = bm_b_d.getHeight();
                bitmaps_front[id] = Bitmap.createScaledBitmap(bm_b_d,( int)(w * scale_desk), (int) (h * scale_desk), true);
            }
            // Static parts are counted per side; getActiveElements subtracts these counts so the
            // hint logic only counts movable parts.
            count_static_back = 0;
            for (int id = 0; id < elements_back.length; id++) {
                // Each part view is created at scale 1 with its index, so drawImageView can read
                // the index back through getElement; only the side in view is made visible.
                views_back[id] = this.createImageView(bitmaps_back[id],1,id);
                views_back[id].setVisibility(showsBack() ? View.VISIBLE : View.INVISIBLE);
                if(is_static_back[id]) count_static_back++;
            }

            count_static_front = 0;
            for (int id = 0; id < elements_front.length; id++) {
                views_front[id] = this.createImageView(bitmaps_front[id],1,id);
                views_front[id].setVisibility(showsBack() ? View.INVISIBLE : View.VISIBLE);
                if(is_static_front[id]) count_static_front++;
            }

            // The compass arrows and hint markers are views too, created here and positioned later
            // by drawImageView.
            v_move_down_active = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.move_down_active), 1);
            v_move_down_inactive = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.move_down_inactive), 1);

            v_move_left_active = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.move_left_active), 1);
            v_move_left_inactive = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.move_left_inactive), 1);

            v_move_right_active = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.move_right_active), 1);
            v_move_right_inactive = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.move_right_inactive), 1);

            v_move_up_active = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.move_up_active), 1);
            v_move_up_inactive = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.move_up_inactive), 1);

            v_hint_move = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.hint_move), 1);
            v_hint_rotate = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.hint_rotate), 1);
            v_hint_screw = this.createImageView(BitmapFactory.decodeResource(getResources(), R.drawable.hint_screw), 1);
            v_hint_move.setVisibility(View.INVISIBLE);
            v_hint_rotate.setVisibility(View.INVISIBLE);
            v_hint_screw.setVisibility(View.INVISIBLE);

            // Indexes of named parts, looked up by drawable; the boolean selects the back (true)
            // or the front (false) arrays.
            gehaeuse_hinten = Elements.findElement(true, R.drawable.hinten_gehaeuse);
            platine_1_hinten = Elements.findElement(true, R.drawable.hinten_platine_1);
            platinenhalterung_1_hinten = Elements.findElement(true, R.drawable.hinten_platinen_halterung_1);
            platinenhalterung_2_hinten = Elements.findElement(true, R.drawable.hinten_platinen_halterung_2);
            platinenhalterung_3_hinten = Elements.findElement(true, R.drawable.hinten_platinen_halterung_3);
            kette_um_federhaus_hinten = Elements.findElement(true, R.drawable.hinten_kette_um_federhaus);
            federhaus_hinten = Elements.findElement(true, R.drawable.hinten_federhaus);
            kette_um_schnecke_hinten = Elements.findElement(true, R.drawable.hinten_kette_um_schnecke);
            schnecke_hinten = Elements.findElement(true, R.drawable.hinten_schnecke);
            kette_hinten = Elements.findElement(true, R.drawable.hinten_kette);
            platine_1_lager_hinten = Elements.findElement(true, R.drawable.hinten_platine_1_lager);

            gehaeuse_vorne = Elements.findElement(false, R.drawable.vorne_gehaeuse);
            gehaeuse_stiftfassung_vorne = Elements.findElement(false, R.drawable.vorne_gehaeuse_stiftfassung);
            glasring_vorne = Elements.findElement(false, R.drawable.vorne_glasring);
            federhausbruecke = Elements.findElement(true, R.drawable.hinten_platine_1);

            unruhkloben = Elements.findElement(true, R.drawable.hinten_unruhkloben);
            ankerrad = Elements.findElement(true, R.drawable.hinten_ankerrad);
            unruh = Elements.findElement(true, R.drawable.hinten_unruh);

            federhaus = Elements.findElement(true, R.drawable.hinten_federhaus);
            zifferblatt = Elements.findElement(false, R.drawable.vorne_zifferblatt);
            minutenzeiger = Elements.findElement(false, R.drawable.vorne_minutenzeiger);
            stundenzeiger = Elements.findElement(false, R.drawable.vorne_stundenzeiger);
            sekundenzeiger = Elements.findElement(false, R.drawable.vorne_sekundenzeiger);
            // A front side restored before this first layout is shown now that its views exist.
            if (!showsBack) flip(true);
            findAll(0,0,false,true);

            desk.setBackgroundColor(Color.LTGRAY);
            setDeskBitmap();
            // initializeActualPoints returns 1 only when the shown side has no stored positions,
            // so the start run is skipped after a restore.
            if(initializeActualPoints() > 0) {
                // first start: show the assembled watch running, then explode it
                if(player==null) player=new Player(this);
                if(Elements.findElement(true, R.drawable.hinten_gehaeuse) >= 0) element_ok_back[Elements.findElement(true, R.drawable.hinten_gehaeuse)] = true;
                isInitPlaying=true;
                player.playAll(true,false);
                Handler mainHandler = new  Handler();
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopAll(0);
                        explode();
                    }
                };
                mainHandler.postAtTime(myRunnable,System.currentTimeMillis()+ laufzeitStart);
                mainHandler.postDelayed(myRunnable,laufzeitStart);
            }
            // If every part of both sides is finished and the front is in view, the view starts in
            // REALTIME and plays; otherwise the real-time button shows as disabled.
            layoutSet = true;
            ImageButton button = (ImageButton) activity_.findViewById(R.id.imageButtonRealTime);
            if(checkRealTime(false)) {
                setTool(REALTIME);
                button.setImageResource(R.drawable.realtime_selected);
                isPlaying=false;
                playAll(0,true,false);
            } else button.setImageResource(R.drawable.realtime_disabled);
        }
    }

    public int getTool() {
        return tool;
    }

    /**
     * Switches tool and syncs the toolbar icons. A tool that needs a part falls back to SELECT
     * when none is selected, and that path returns before the icons and selection are updated.
     * Every tool but SELECTNEXT drops the nearest-first order while a part is selected, so the
     * next SELECTNEXT rebuilds it around that part.
     */
    public void setTool(int tool) {
        this.tool=tool;
        if(this.tool!=HINT) hideHint();
        // tools that need a selected element fall back to SELECT
        if(this.tool!=HINT && this.tool!=PLAY && this.tool!=SELECT && this.tool!=REALTIME && selected<0 ) {this.tool=SELECT;invalidate();return;}
        if(this.tool==SCREWDRIVER && selected<0 ) {this.tool=SELECT;invalidate();return;}
        if( this.tool!=SELECTNEXT  && selected >= 0 ) intOrder=null;

        clearMessage();
        // The icons compare the parameter tool, which equals this.tool once the fallback returns
        // above have been passed.
        ImageButton button_details = (ImageButton) activity_.findViewById(R.id.imageButtonDetails);
        ImageButton button_move = (ImageButton) activity_.findViewById(R.id.imageButtonMove);
        button_move.setImageResource(tool == MOVE ? R.drawable.move_selected : R.drawable.move_unselected );

        ImageButton button_selectnext = (ImageButton) activity_.findViewById(R.id.imageButtonSelectNext);
        button_selectnext.setImageResource(tool == SELECTNEXT ? R.drawable.selectnext_selected : R.drawable.selectnext_unselected );

        ImageButton button_rotate = (ImageButton) activity_.findViewById(R.id.imageButtonRotate);
        button_rotate.setImageResource(tool == ROTATE ? R.drawable.rotate_selected : R.drawable.rotate_unselected );

        ImageButton button_schraube = (ImageButton) activity_.findViewById(R.id.imageButtonScrewdriver);
        button_schraube.setImageResource(tool == SCREWDRIVER ? R.drawable.screwdriver_selected : R.drawable.screwdriver_unselected );

        ImageButton button_pinzette = (ImageButton) activity_.findViewById(R.id.imageButtonTweezer);
        button_pinzette.setImageResource(tool == TWEEZER ? R.drawable.tweezer_selected : R.drawable.tweezer_unselected );

        ImageButton button_schwerkraft = (ImageButton) activity_.findViewById(R.id.imageButtonPlay);
        button_schwerkraft.setImageResource(tool == PLAY ? R.drawable.stop : R.drawable.play_unselected );

        ImageButton button_details2 = (ImageButton) activity_.findViewById(R.id.imageButtonDetails);
        // The details icon shows as active only for DETAILS, and otherwise depends on checkInfo
        // for the selected part; checkInfo also sets the icon itself.
        button_details2.setImageResource( tool == DETAILS ? R.drawable.info_selected : (this.tool!=SELECTNEXT && checkInfo(selected,button_details2) ?  R.drawable.info_unselected:R.drawable.info_disabled ) );
        ImageButton button_hint = (ImageButton) activity_.findViewById(R.id.imageButtonHint);
        button_hint.setImageResource(tool == HINT ? R.drawable.hint_selected : ( (checkHint()> HINT_NOT_AVAILABLE) ? R.drawable.hint_unselected:R.drawable.hint_disabled));
        button_hint.setTag(tool==HINT || (checkHint()> HINT_NOT_AVAILABLE) ? 1:0);

        // SELECT stamps the previous part as lost if it lies off the desk, then clears the
        // selection.
        if( this.tool == SELECT) {
            button_details.setImageResource(R.drawable.info_disabled);
            checkLost(selected);
            selected = -1;
            invalidate();
        } else if( this.tool == TWEEZER) {
            invalidate();
        } else if( this.tool == ROTATE) {
            invalidate();
        } else if( this.tool == DETAILS) {
            invalidate();
        } else if (this.tool == REALTIME ) {
            selected = -1;
            invalidate();
        } else if( this.tool == MOVE) {
            showStatus=true;
            checkInfo(selected,button_details);
            invalidate();
        }
    }

    /**
     * Sets the details icon from has_info and returns whether the part has info; -1 and
     * out-of-range indexes count as none.
     */
    private boolean checkInfo(int selected_,ImageButton button_details){
        if( selected_ >=0 && selected_ < has_info.length && has_info[selected_]) {
            button_details.setImageResource(R.drawable.info_unselected);
            return true;
        }else {
            button_details.setImageResource(R.drawable.info_disabled);
            return false;}
    }

    /**
     * Number of movable parts on the shown side: total parts minus that side's static count.
     */
    private int getActiveElements(){
        return showsBack ? elements.length-count_static_back : elements.length-count_static_front;
    }

    /**
     * With 20 active parts: 19 finished gives HINT_AVAILABLE and 20 gives HINT_NOT_AVAILABLE;
     * counts 0, 3, 6 and so on give HINT_AVAILABLE; any other count gives HINT_WAITING only after
     * time_until_next_hint ms since the last hint.
     */
    public int checkHint() {
        if(getStatusInt() == (getActiveElements()-1)) {return HINT_AVAILABLE;}
        if(getStatusInt() >= getActiveElements()) {return HINT_NOT_AVAILABLE;}
        if (getStatusInt() % 3 == 0) {
            return HINT_AVAILABLE;
        }
        if((System.currentTimeMillis()-time_of_last_hint) > time_until_next_hint ) {return HINT_WAITING;}
        return HINT_NOT_AVAILABLE;
    }

    public boolean elementHasInfo() { return ( selected >= 0  && has_info[selected]);}

    public boolean isShowingHint() {
        return showingHint;
    }

    // with checkOnly only reports whether a hint is possible, otherwise toggles the hint display
    public boolean giveHint(boolean checkOnly, int lasttool_) {
        // Toggle: one call turns the hint on, the next hides it and returns false.
        if (!checkOnly) showingHint ^= true;
        if (!showingHint && !checkOnly) {
            hideHint();
            return false;
        }
        // Cleared even in check-only calls, so a check from getStatus also removes the marked hint
        // part.
        hint_element = -1;
        hint_type = -1;
        if (!checkOnly && checkHint() == HINT_PRO_VERSION) {
            FragmentManager f = activity_.getFragmentManager();
            Functions.showInitText(context_, f, R.string.hint_titel, R.string.hint_text, R.string.close, 0);
            if (lasttool_ > 0) setTool(lasttool_);
            return true;
        }
        if (checkHint() == HINT_NOT_AVAILABLE) return false;
        // first pass prefers screws, second pass takes all elements
        for (int pass = 0; pass < 2; pass++) {
            int e = 0;
            while (e < elements.length) {
                boolean candidate;
                // Lost and static parts are never hint candidates.
                if (!isLost(e) && !is_static[e]) {
                    boolean ok = element_ok[e];
                    // Excludes finished parts: placed parts without a screw, and placed screws
                    // that are tightened. What remains is every unplaced part and every placed
                    // screw not yet tightened.
                    if ((!ok || !can_screw[e] || !screw_locked[e]) && (!ok || can_screw[e])) {
                        // A placed, loose screw always gives a screw hint, in either pass.
                        if (ok && can_screw[e] && !screw_locked[e]) {
                            if (checkOnly) return true;
                            hint_type = SCREW_HINT;
                            candidate = true;
                        } else if (checkPosition(showsBack(), e, false)
                                && !checkAngleSimple(e, target_angles, actual_angles, target_angles_step)
                                && (pass > 0 || can_screw[e])) {
                            hint_type = ROTATE_HINT;
                            if (checkOnly) return true;
                            candidate = true;
                        } else {
                            // A position hint needs every part that lists e in its must-be-before
                            // row to be placed, and every part in e's cannot-be-before row to be
                            // placed.
                            hint_type = POSITION_HINT;
                            boolean before_ok = true;
                            for (int o = 0; o < elements.length; o++) {
                                if (element_must_be_before[o] != null) {
                                    for (int k = 0; k < element_must_be_before[o].length; k++) {
                                        if (element_must_be_before[o][k] == e && !element_ok[o]) {
                                            before_ok = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            boolean settable = before_ok && (pass > 0 || can_screw[e]);
                            if (e < element_cannot_be_before.length && element_cannot_be_before[e] != null) {
                                for (int k = 0; k < element_cannot_be_before[e].length; k++) {
                                    if (!element_ok[element_cannot_be_before[e][k]]) {
                                        settable = false;
                                        break;
                                    }
                                }
                            }
                            candidate = settable && (pass > 0 || can_screw[e]);
                        }
                    } else {
                        candidate = false;
                    }
                } else {
                    candidate = false;
                }
                // Once hint_element is set, this test skips the rest of the pass and all of the
                // second pass, so a first-pass candidate wins.
                if (candidate && checkOnly) return true;
                if (!candidate || hint_element >= 0) {
                    e++;
                    continue;
                }
                // The first candidate found becomes the hint part; its marker is placed next to
                // its target.
                hint_element = e;
                float offset_x, offset_y, hint_angle;
                // For targets below y -0.5 or right of x 0.5, the marker is flipped: with the
                // offsets and drawImageView's centering, its lower-left corner sits on the target,
                // or with 180 degrees its upper-right corner does.
                if (!(target_points[e][1] < -0.5) && !(target_points[e][0] > 0.5)) {
                    offset_x = 0.5f;
                    offset_y = 0.5f;
                    hint_angle = 0f;
                } else {
                    offset_x = -0.5f;
                    offset_y = -0.5f;
                    hint_angle = 180f;
                }
                ImageView hint_view;
                if (hint_type == SCREW_HINT) {
                    hint_view = v_hint_screw;
                } else if (hint_type == POSITION_HINT) {
                    hint_view = v_hint_move;
                } else if (hint_type == ROTATE_HINT) {
                    hint_view = v_hint_rotate;
                } else {
                    hint_view = null;
                }
                if (hint_view != null) {
                    time_of_last_hint = System.currentTimeMillis();
                    hint_view.setVisibility(View.VISIBLE);
                    drawImageView(hint_view, x_norm_to_real(target_points[e][0]) + offset_x * hint_view.getWidth(),
                            y_norm_to_real(target_points[e][1]) - offset_y * hint_view.getHeight(), hint_angle);
                }
                break;
            }
        }
        invalidate();
        return false;
    }

    /**
     * Steps the selection through the other movable parts nearest first, with the order built
     * around the part selected at the first step. lastOrderElement -1 makes that first step land
     * on index 0, and the index wraps to 0 after the last entry.
     */
    public void selectNextElement(){
        if( selected <0 ) return;
        if( selected >= 0 && intOrder == null ) {
            lastOrderElement = -1;
            intOrder = createOrderArray(selected);
        }
        lastOrderElement++;
        if (lastOrderElement < 0) lastOrderElement = 0;
        else if (lastOrderElement > (intOrder.length - 1)) lastOrderElement = 0;
        selected = intOrder[lastOrderElement];
        // highlight the new element like a hint
        wasDoubleClick = true;
        hint_element=selected;
        lastDoubleClickElement = selected;
    }

    /**
     * Turns the hint off, refreshes the hint button from checkHint and hides the three markers;
     * the null checks cover calls made before onLayout creates them.
     */
    public void hideHint() {
        showingHint = false;
        ImageButton button = (ImageButton) activity_.findViewById(R.id.imageButtonHint);
        button.setImageResource(R.drawable.hint_unselected);
        button.setImageResource(checkHint() <= HINT_NOT_AVAILABLE ? R.drawable.hint_disabled : R.drawable.hint_unselected);
        button.setTag(checkHint() > HINT_NOT_AVAILABLE ? 1 : 0);
        if (v_hint_screw != null) v_hint_screw.setVisibility(View.INVISIBLE);
        if (v_hint_rotate != null) v_hint_rotate.setVisibility(View.INVISIBLE);
        if (v_hint_move != null) v_hint_move.setVisibility(View.INVISIBLE);
        invalidate();
    }

    /**
     * Stamps the time a part was found lost; findAll then leaves a freshly stamped part alone for
     * a short random time.
     */
    private void checkLost(int e){
        if( e < 0) return;
        if(isLost(e)) element_lost[e] = System.currentTimeMillis();
    }

    /**
     * Target, position and angle: a negative target accepts any angle, and otherwise the angle
     * must be within the tolerance of the target or, with a step, of a step multiple. For target
     * 10, step 60 and angle 128: diff 118, remainder 58, and 58 - 60 = -2 passes for a screw (5)
     * but not for other parts (1). With step 0 the float remainders are NaN, but they are only
     * read when step > 0.
     */
    private boolean checkAngleSimple(int e, float[] targets, float[] actuals, float[] steps) {
        int tolerance = angle_tolerance_small;
        if (can_screw[e]) tolerance = angle_tolerance_large;
        float step_rest = Math.abs(actuals[e] - targets[e]) % steps[e];
        float diff = Math.abs(actuals[e] - targets[e]);
        float step = steps[e];
        float zero_rest = diff % step - step;
        float target = targets[e];
        // no target angle
        if (target < 0f) return true;
        float tol = tolerance;
        if (Math.abs(target - actuals[e]) < tol) return true;
        if (steps[e] > 0f && step_rest < tol) return true;
        return steps[e] > 0f && Math.abs(zero_rest) < tol;
    }

    /**
     * Checks a part of a given side, chosen by back, independently of the side in view. The
     * rectangle is built from truncated half sizes, so its center may differ from the stored point
     * by up to a pixel before it is converted back and compared with the target within
     * position_tolerance; an index out of range gives false.
     */
    private boolean checkPosition(boolean back, int e, boolean checkAngle) {
        float[][] targets = back ? target_points_back : target_points_front;
        float[] targets_angle = back ? target_angles_back : target_angles_front;
        float[] actuals_angle = back ? actual_angles_back : actual_angles_front;
        float[] steps = back ? target_angles_step_back : target_angles_step_front;
        Bitmap[] bitmaps_local = back ? bitmaps_back : bitmaps_front;
        float[][] points = back ? actual_points_back : actual_points_front;
        Rect rect = new Rect();
        boolean result = false;
        if (e >= 0 && e <= points.length - 1) {
            rect.set((int) (x_norm_to_real(points[e][0]) - bitmaps_local[e].getWidth() / 2),
                    (int) (y_norm_to_real(points[e][1]) - bitmaps_local[e].getHeight() / 2),
                    (int) (x_norm_to_real(points[e][0]) + bitmaps_local[e].getWidth() / 2),
                    (int) (y_norm_to_real(points[e][1]) + bitmaps_local[e].getHeight() / 2));
            float center_x = rect.exactCenterX();
            float center_y = rect.exactCenterY();
            boolean position_ok = Math.abs(x_real_to_norm(center_x) - targets[e][0]) < position_tolerance
                    && Math.abs(y_real_to_norm(center_y) - targets[e][1]) < position_tolerance;
            boolean angle_ok = checkAngle ? checkAngleSimple(e, targets_angle, actuals_angle, steps) : true;
            if (position_ok && angle_ok) result = true;
        }
        return result;
    }

    /**
     * Half the diagonal of the part's scaled bitmap in pixels; a 60x80 bitmap gives 50.
     */
    private float getDiagonale(int e) {
        double width = bitmaps[e].getWidth();
        double height = bitmaps[e].getHeight();
        return (float) Math.sqrt(Math.pow(width / 2.0, 2.0) + Math.pow(height / 2.0, 2.0));
    }

    /**
     * Half of the shorter side of the part's scaled bitmap, in pixels.
     */
    private float getKurzeSeite(int e) {
        return Math.min(bitmaps[e].getWidth(), bitmaps[e].getHeight()) / 2.0f;
    }

    // an element outside the desk is lost and is pushed far away
    private boolean isLost(int e_) {
        // The null checks cover calls made before onLayout fills the scaled bitmaps.
        if(actual_points==null) return false;
        if(actual_points[e_]==null) return false;
        if (bitmaps==null) return false;
        if (bitmaps[e_]==null) return false;
        if (desk==null) return false;
        try {
            // Only the first crossed edge is handled, in the order left, top, bottom, right.
            // Because the coordinate is pushed by four desk sizes on every call, and onDraw calls
            // this for every part each frame, a lost part moves further out as long as it stays
            // lost.
            if( actual_points[e_][0] < desk_left_norm ) {
                actual_points[e_][0] = actual_points[e_][0] -  desk_width_norm *4;
                return true;
            }
            if( actual_points[e_][1] < desk_top_norm ) {
                actual_points[e_][1] = actual_points[e_][1] - desk_height_norm *4;
                return true;
            }
            if( actual_points[e_][1] > desk_bottom_norm ) {
                actual_points[e_][1] = actual_points[e_][1] + desk_width_norm *4;
                return true;
            }
            if( actual_points[e_][0] > desk_right_norm ) {
                actual_points[e_][0] = actual_points[e_][0] + desk_height_norm  *4;
                return true;
            }

        }catch(Exception ignore){return false;}

        return false;
    }

    /**
     * Returns x unchanged while the part's current x lies inside the desk. At or past an edge it
     * returns 0.999 of that edge, for example 1.1988 for an edge at 1.2, and clears the selection
     * through setTool(SELECT); the catch covers an index outside actual_points.
     */
    private float inLimitsX(int e, float x) {
        boolean show = false;
        try {
            if (actual_points[e][0] <= desk_left_norm) {
                x = desk_left_norm * .999f;
                show = true;
            } else if (actual_points[e][0] >= desk_right_norm) {
                x = desk_right_norm * .999f;
                show = true;
            }
        }catch (Exception ignore){}
        if(show) {
            setTool(SELECT);
        }
        return x;
    }

    /**
     * The vertical counterpart of inLimitsX, using the top and bottom edges.
     */
    private float inLimitsY(int e, float y) {
        boolean show = false;
        try{
            if (actual_points[e][1] <= desk_top_norm) {
                y = desk_top_norm * .999f;
                show = true;
            } else if (actual_points[e][1] >= desk_bottom_norm) {
                y = desk_bottom_norm * .999f;
                show = true;
            }
        }catch(Exception ignore){}
        if(show) {
            setTool(SELECT);
        }
        return y;
    }

    /**
     * Reports whether a part is near or past the desk edge: within 10% of the left or top edge, or
     * at or past the bottom or right edge. For a left edge at -1.5, any x at or below -1.35
     * counts.
     */
    private boolean willBeLost(int e_) {
        if(actual_points==null) return false;
        if(actual_points[e_]==null) return false;
        if (bitmaps==null) return false;
        if (bitmaps[e_]==null) return false;
        if (desk==null) return false;
        boolean retval = false;
        try {
            if (!(actual_points[e_][0] <= desk_left_norm * 0.9f)) {
                if (!(actual_points[e_][1] <= desk_top_norm * 0.9f) && !(actual_points[e_][1] >= desk_bottom_norm)
                        && !(actual_points[e_][0] >= desk_right_norm)) {
                    return false;
                }
            }
            retval = true;
        }catch(Exception ignore){}

        return retval;
    }

    /**
     * Scatters the parts of both sides over 181 frames posted 5 ms apart (about 0.9 s). A final
     * runnable then calls runTrain and hides gehaeuse_vorne, glasring_vorne and
     * gehaeuse_stiftfassung_vorne. animate turns false as soon as the frames are posted, not when
     * they have run.
     */
    public void explode(){
        animate=true;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        z=0;z1=0;
        final int last_e = elements_back.length;
        final int last_e_front = elements_front.length;
        showStatus=false;
        // Before the frames start, a back part less than 0.2 from an axis is set to 0.3 on x or
        // -0.3 on y, and every movable part is then moved halfway to the center; for example, x
        // 0.8 becomes 0.4.
        for( int e=0;e<last_e;e++){
            if( !is_static_back[e]) {
                if(Math.abs(actual_points_back[e][0])<.2f) actual_points_back[e][0]=.3f;
                if(Math.abs(actual_points_back[e][1])<.2f) actual_points_back[e][1]=-.3f;
                actual_points_back[e][0]=actual_points_back[e][0]/2f;
                actual_points_back[e][1]=actual_points_back[e][1]/2f;
            }
        }
        // The front case part is shown and unplaced during the scatter, and the back plate part is
        // unplaced.
        gehaeuse_vorne = Elements.findElement(false, R.drawable.vorne_gehaeuse);
        if( gehaeuse_vorne >= 0) {
            views_front[gehaeuse_vorne].setVisibility(View.VISIBLE);
            element_ok_front[gehaeuse_vorne]=false;
        }
        gehaeuse_stiftfassung_vorne = Elements.findElement(false, R.drawable.vorne_gehaeuse_stiftfassung);
        if( gehaeuse_stiftfassung_vorne >= 0) {
            views_front[gehaeuse_stiftfassung_vorne].setVisibility(View.INVISIBLE);
        }
        platine_1_hinten = Elements.findElement(true, R.drawable.hinten_platine_1);
        if( platine_1_hinten >= 0) {
            element_ok_back[platine_1_hinten]=false;
        }
        // Front parts are only moved off an axis when they lie exactly on it.
        for( int e=0;e<last_e_front;e++) {
            if (!is_static_front[e]) {
                if(actual_points_front[e][0]==0) actual_points_front[e][0]=.3f;
                if(actual_points_front[e][1]==0) actual_points_front[e][1]=-.3f;
                actual_points_front[e][0]=actual_points_front[e][0]/2f;
                actual_points_front[e][1]=actual_points_front[e][1]/2f;
            }
        }
        while (animate && z <= 180) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // back side
                    double lx= Math.signum(Math.random()-.5);
                    double ly= Math.signum(Math.random()-.5);
                    for (int e = 0; e < last_e; e++) {
                        double t= Math.random()/30;
                        if(is_static_back[e]) continue;

                        if(actual_points_back[e][0]==0) actual_points_back[e][0]=.3f;
                        if(actual_points_back[e][1]==0) actual_points_back[e][1]=-.3f;
                        // Only parts still inside a margin of 0.15 plus a quarter of their
                        // normalized size are moved and turned by 2 degrees, so each part stops
                        // once it passes the margin; the result is also clamped to the desk.
                        if( Math.abs(actual_points_back[e][0]) < desk_right_norm - 0.15f - get_bitmap_size_norm(bitmaps_back[e].getWidth())/4f
                                && Math.abs(actual_points_back[e][1]) < desk_bottom_norm-0.15f-get_bitmap_size_norm(bitmaps_back[e].getHeight())/4f ) {
                            actual_points_back[e][0]=Math.max(desk_width_norm/2*-1,Math.min(desk_width_norm/2, (float)(actual_points_back[e][0]*lx*(t+1))));
                            actual_points_back[e][1]=Math.max(desk_height_norm/2*-1,Math.min(desk_height_norm/2, (float)(actual_points_back[e][1]*ly*(t+1))));
                            actual_angles_back[e] = actual_angles_back[e] + 2;
                            if (actual_angles_back[e] < 0) actual_angles_back[e] += 360;
                        }
                    }
                    // front side
                    double lx2= Math.signum(Math.random()-.5);
                    double ly2= Math.signum(Math.random()-.5);
                    for (int e = 0; e < last_e_front; e++) {
                        double t2= Math.random()/30;
                        if(is_static_front[e]) continue;
                        if(actual_points_front[e][0]==0) actual_points_front[e][0]=.3f;
                        if(actual_points_front[e][1]==0) actual_points_front[e][1]=-.3f;
                        if( Math.abs(actual_points_front[e][0] - Math.abs(get_bitmap_size_norm(bitmaps_front[e].getWidth())/4f))  < desk_right_norm - 0.15f
                                && Math.abs(actual_points_front[e][1] - Math.abs(get_bitmap_size_norm(bitmaps_front[e].getHeight())/4f)) < desk_bottom_norm-0.15f) {
                            // On the front, the clamp keeps the part's full normalized width or
                            // height away from each edge.
                            actual_points_front[e][0]=Math.max(desk_width_norm/2*-1+get_bitmap_size_norm(bitmaps_front[e].getWidth()),Math.min(desk_width_norm/2-get_bitmap_size_norm(bitmaps_front[e].getWidth()), (float)(actual_points_front[e][0]*lx2*(t2+1))));
                            actual_points_front[e][1]=Math.max(desk_height_norm/2*-1+get_bitmap_size_norm(bitmaps_front[e].getHeight()),Math.min(desk_height_norm/2-get_bitmap_size_norm(bitmaps_front[e].getHeight()), (float)(actual_points_front[e][1]*ly2*(t2+1))));
                            actual_angles_front[e] = actual_angles_front[e] + 2;
                            if (actual_angles_front[e] < 0) actual_angles_front[e] += 360;
                        }
                    }
                    // Keeps onDraw from snapping parts that the scatter passes over their targets.
                    check_bitmap = false;
                    invalidate();
                }
            }, z * 5);
            z++;
        }
        // Posted at z*5 = 905 ms, after the last frame at 900 ms, so it runs once the scatter is
        // done.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                check_bitmap = true;
                runTrain();
                gehaeuse_vorne = Elements.findElement(false, R.drawable.vorne_gehaeuse);
                if( gehaeuse_vorne >= 0) {
                    views_front[gehaeuse_vorne].setVisibility(View.INVISIBLE);
                }
                glasring_vorne = Elements.findElement(false, R.drawable.vorne_glasring);
                if( glasring_vorne >= 0) {
                    views_front[glasring_vorne].setVisibility(View.INVISIBLE);
                }
                gehaeuse_stiftfassung_vorne = Elements.findElement(false, R.drawable.vorne_gehaeuse_stiftfassung);
                if( gehaeuse_stiftfassung_vorne >= 0) {
                    views_front[gehaeuse_stiftfassung_vorne].setVisibility(View.INVISIBLE);
                }
                // Static shared parts are hidden on the side in view after the scatter.
                if (showsBack) for(int k =0; k<gemeinsam.length;k++){ if (is_static[gemeinsam[k][0]]) views_back[gemeinsam[k][0]].setVisibility(View.INVISIBLE);}
                else for(int k =0; k<gemeinsam.length;k++){if (is_static[gemeinsam[k][1]]) views_front[gemeinsam[k][1]].setVisibility(View.INVISIBLE);}
                invalidate();
            }

        }, z * 5);
        animate = false;
    }

    // lets the train run across the desk, then shows the init text
    public void runTrain(){
        trainStarted=true;
        animate = true;
        bahn_x = (int) ((plate_x * 2 + plate_width)/plate_scale);
        bahn_y = 0;
        // The train image is scaled to 1.8 times the plate height and placed 0.2 of its scaled
        // height down; a 1080 px plate and a 600 px image give scale 3.24 and y 388.
        float scale_ = plate_height*1.8f / bm_bahn.getHeight();

        bahn_y=(int)(bm_bahn.getHeight()*0.2*scale_);
        bahnview=new ImageView(context_);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bahnview.setImageBitmap(bm_bahn);
        bahnview.setY(bahn_y);
        bahnview.setVisibility(View.VISIBLE);
        bahnview.setScaleY(scale_);
        bahnview.setScaleX(scale_);
        bahnview.setAdjustViewBounds(true);
        deskTop.addView(bahnview,layoutParams);
        // Slides from one scaled image width right of its layout position to one width left of it,
        // in 1500 ms at constant speed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bahnview, "translationX",  bm_bahn.getWidth()*scale_,   - bm_bahn.getWidth()*scale_);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                deskTop.removeView(bahnview);
                if( MainActivity.isActive) {
                    FragmentManager f = activity_.getFragmentManager();
                    Functions.showInitText(context_, f, R.string.init_titel, R.string.init_text, R.string.los, 0);
                }
            }

        });
        animator.start();
        showStatus=true;
    }

    /**
     * Screen pixel center of part e on the shown side.
     */
    public float[] getCenterPointOfElement( int e){
       return new float[]{x_norm_to_real(actual_points[e][0]),y_norm_to_real(actual_points[e][1])};
    }

    /**
     * Delegates to Player, creating it on first use.
     */
    public void playAll(  int lasttool_ , boolean show_desk ,boolean do_screw){
        if( player==null) player=new Player(this);
        player.playAll(do_screw, show_desk);
    }

    /**
     * With a positive step, the angle is reduced into about 0..360 and the result is the first of
     * up to 36 values target + index * step for which the angle minus that value is below
     * angle_tolerance_small. Without a positive step, or when none matches, the plain target angle
     * is returned.
     */
    public float setAngleOK(int e,float angle){
        float retval=target_angles[e];
        if (target_angles_step[e] > 0) {
            // snap to a multiple of the angle step
            if (angle > 360 || angle < -360) {
                angle = angle % 360;
            }
            if (angle < 0) {
                angle = 360 + angle;
            }
            for (int index = 0; index < 36; index++) {
                if ((angle - (target_angles[e] + index * target_angles_step[e])) < angle_tolerance_small) {
                    return (target_angles[e] + index * target_angles_step[e]);
                }
            }
        }
        return retval;
    }

    /**
     * Does nothing unless play frames are pending; otherwise it stops Player, clears both play
     * flags and resets the play button.
     */
    public void stopAll(int lasttool_){
        if (!isPlaying) return;
        if( player == null) player = new Player(this);
        player.stopAll();
        isPlaying = false;
        isInitPlaying = false;
        ImageButton button_schwerkraft = (ImageButton) activity_.findViewById(R.id.imageButtonPlay);
        button_schwerkraft.setImageResource(R.drawable.play_unselected);
    }

    /**
     * Animates for z_limit + 1 frames, 5 ms apart: either all parts (do_screw false) or only the
     * selected screw. A screw run tightens or loosens the screw in the final runnable, and the
     * return value is true when the call started on a loose screw, that is, when it tightens.
     */
    public boolean play(final boolean do_screw,final int lasttool_,int z_limit,final boolean free_run){
        // A free run clears the selection first, so a free run that also screws returns false at
        // the next line.
        if(free_run ) setTool(SELECT);
        if( do_screw && selected < 0 ) return false;
        // Screwing needs a placed, screwable part; otherwise a message is shown and the previous
        // tool restored.
        if( do_screw && !can_screw[selected] || do_screw && !element_ok[selected]  ) {
            animate = false;
            if(lasttool_>0) setTool(lasttool_);
            showMessage(R.string.no_screwdriver);
            playSound(4);
            return false;
        }
        animate = true;
        isPlaying=true;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        z = 0;
        z1 = 0;
        // A screw run covers just the selected index, from selected to selected + 1; a normal run
        // covers every part.
        final int start_e = do_screw ? (selected<0 || !can_screw[selected]  ? 0 : selected) : 0;
        final int last_e = do_screw ? (selected<0 || !can_screw[selected] ? 0 :selected+1) : elements.length;
        final boolean ok_to_screw_this_one = do_screw && can_screw[selected] && !screw_locked[selected];
        while (animate && z <= z_limit) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int w_ = start_e; w_ < last_e; w_++) {
                        // Without free_run, unplaced parts are skipped, except nur_unruh_element
                        // while the part at unruh_element is placed.
                        if (!free_run && !element_ok[w_] && (w_ != nur_unruh_element || (w_ == nur_unruh_element && !element_ok[unruh_element])))
                            continue;
                        if (rotation_speed[w_] != 0 || (do_screw && can_screw[w_])) {
                            // Screws and parts without speed turn 1 degree per frame, backwards
                            // when locked; other parts turn rotation_speed * 0.1 degrees per
                            // frame, so speed 30 gives 3 degrees every 5 ms.
                            actual_angles[w_] = actual_angles[w_] + ((rotation_speed[w_]==0 || do_screw) ? 1 * (screw_locked[w_] ? -10 : 10) : rotation_speed[w_]) * 0.1f;

                            if (actual_angles[w_] > 360) actual_angles[w_] = actual_angles[w_] - 360;
                            else if (actual_angles[w_] < 0) {
                                actual_angles[w_] = actual_angles[w_] + 360;
                            }
                        }
                        // swinging elements alternate between two angles
                        if (rotation_angle[w_] != 0) {
                            if (z1 < anker_zyklus) {
                                actual_angles[w_] = target_angles[w_] - rotation_angle[w_];
                                z1 = z1 + 1;
                            } else {
                                actual_angles[w_] = target_angles[w_] + rotation_angle[w_];
                                z1 = z1 + 1;
                                if (z1 > 2 * anker_zyklus) z1 = 0;
                            }

                        }
                    }
                    check_bitmap = false;
                    invalidate();
                }
            }, z * 5);
            z++;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( !do_screw ) {
                    ImageButton button_schwerkraft = (ImageButton) activity_.findViewById(R.id.imageButtonPlay);
                    button_schwerkraft.setImageResource(R.drawable.play_unselected);
                }
                boolean screw=false;
                for( int w_=start_e;w_<last_e;w_++) {
                    // toggle the screw state
                    if (element_ok[w_] && do_screw && can_screw[w_]) {
                        screw_locked[w_] = !screw_locked[w_];screw=screw_locked[w_];
                        if( !screw && angle_must_be_ok[w_] ) actual_angles[w_]=target_angles[w_];
                    }
                }
                // Re-enables snapping in onDraw and ends the play state.
                check_bitmap = true;
                isPlaying=  false;
                if (lasttool_ > 0)  {
                    setTool(lasttool_);
                    if( screw) setTool(SELECT);
                }
                invalidate();
            }
        }, z * 5);
        animate = false;
        return ok_to_screw_this_one;
    }

    /**
     * Replaces view with the root view of the given layout.
     */
    public void setCamView(FrameLayout camview) {
        this.view = camview.getRootView();
    }

    public void findAll(int pmin, int pmax ,boolean free ,boolean default_look_for) {
        // Does nothing until onLayout has set the desk edges, which start at 0.
        if(  desk_left_norm==0 || desk_top_norm==0) return;
        long now = System.currentTimeMillis();
        for (int y = 0; y < elements.length; y++) {
                if (element_ok[y]) continue;
                // Random delay between 0 and 100 ms for the lost test below.
                double c1=find_lost_after_millis * Math.random() * 10;

                // Without free, a part stamped lost no more than c1 ms ago is skipped; parts never
                // stamped (0) are always handled.
                if (!free &&
                        (( element_lost[y] == 0 || ( !(now - element_lost[y] > c1))  )
                               &&  element_lost[y] != 0)
                )  {
                    continue;
                }
                element_ok[y] = false;
                element_lost[y] = 0;

                // elements near the left or right border are moved a bit inwards
                if (default_look_for){
                    // A part with x between the left desk edge and -0.9 is put at a random x from
                    // desk_left_norm + 0.1 up to -1; for a left edge at -1.5 that is -1.4 to -1.0.
                    // The right side mirrors this, between 1 and desk_right_norm - 0.1.
                    if (actual_points[y][0] > desk_left_norm && actual_points[y][0] <= -.9f) {
                        actual_points[y][0] = desk_left_norm+.1f-(float) Math.random() * (desk_left_norm + 1 + .1f);
                    }
                    if (element_lost[y]==0 && actual_points[y][0] < desk_right_norm && actual_points[y][0] >= 0.9f) {
                        actual_points[y][0] = desk_right_norm - .1f - (float) Math.random() * (desk_right_norm - 1 - .1f);
                    }
                }
                // bring elements outside the desk back
                if (actual_points[y][0] < desk_left_norm) {
                    // Clamps to 0.1 inside each edge; with a bottom edge at 1.78, a part at 2.5 is
                    // put at 1.68.
                    actual_points[y][0] = desk_left_norm+.1f;
                }
                if ( actual_points[y][0] > desk_right_norm ) {
                    actual_points[y][0] = desk_right_norm-.1f;
                }
                if (actual_points[y][1] < desk_top_norm) {
                    actual_points[y][1] = desk_top_norm+.1f;
                }
                if ( actual_points[y][1] >  desk_bottom_norm ) {
                    actual_points[y][1] = desk_bottom_norm-.1f;
                }
            }
        invalidate();
    }

    /**
     * Shakes movable parts of the shown side and unplaces them. The hard variant only moves parts
     * inside the plate square (-1..1 on both axes) by up to 0.025 per axis; the soft one moves
     * every movable part by up to 0.025 times the axis factor, doubled for screwable parts.
     */
    public void shock(boolean shock_,float time_factor_x,float time_factor_y,boolean hard){
        final float max_=Math.max(time_factor_x,time_factor_y);
        if (!shock_)return;
        for( int a_=0;a_<elements.length;a_++) {
            // Passing true makes checkElementCanBeMoved use the arrays of the side in view.
            boolean movable_ = !is_static[a_] && checkElementCanBeMoved(a_, true);
            if (movable_) {
                if( hard) {
                    if (Math.abs(actual_points[a_][0]) < 1 && Math.abs(actual_points[a_][1]) < 1) {
                        element_ok[a_] = false;
                        actual_points[a_][0] = actual_points[a_][0] + (float) Math.random() / 40f;
                        actual_points[a_][1] = actual_points[a_][1] + (float) Math.random() / 40f;
                    }
                }else {
                    element_ok[a_] = false;
                    actual_points[a_][0] = actual_points[a_][0] + (float) Math.random() / 40f * (can_screw[a_] ? 2*time_factor_x : time_factor_x);
                    actual_points[a_][1] = actual_points[a_][1] + (float) Math.random() / 40f * (can_screw[a_] ? 2*time_factor_y : time_factor_y);
                }
            }
            checkLost(a_);
        }
        invalidate();
        showMessage(R.string.nicht_bewegen);
        playSound(4);
    }

    /**
     * flip(true) always shows the front, and flip(false) toggles sides. It swaps every unsuffixed
     * alias to the other side's arrays, switches which views are visible, and resets the
     * double-click and selection state.
     */
    public void flip(boolean toFront_){
        int c;
        doubleTapStart=0;
        wasDoubleClick=false;
        doubleClickOrderIsCreated=false;
        countNormalClicks=10;
        lastDoubleClickElement=-1;
        clearMessage();
        // Cancels a running case fade so it does not continue on the side being hidden.
        if(alphaAnimation!=null) alphaAnimation.cancel();
        if (toFront_ || (elements==elements_back) ){
            showsBack=false;
            elements = elements_front;
            target_points = target_points_front;
            names = names_front;
            element_lost = element_lost_front;
            actual_points = actual_points_front;
            actual_angles = actual_angles_front;
            target_angles = target_angles_front;
            target_angles_step=target_angles_step_front;
            start_points = start_points_front;
            distances = start_angles= start_angles_front;
            stack_order = stack_order_front;
            rotation_speed = rotation_speed_front;
            rotation_angle = rotation_angle_front;
            drawing_order = drawing_order_front;
            element_is_locked_by = element_is_locked_by_front;
            element_must_be_before = element_must_be_before_front;
            element_cannot_be_before = element_cannot_be_before_front;
            is_visible = is_visible_front;
            has_info = has_info_front;
            angle_must_be_ok = angle_must_be_ok_front;
            is_static = is_static_front;
            can_screw = can_screw_front;
            screw_locked=screw_locked_front;
            bitmaps = bitmaps_front;
            element_ok=element_ok_front;
            views=views_front;
            // On the front every part view is made visible at once; the case parts are then
            // handled by drawImageView on the next frame.
            for(c=0;c<views_back.length;c++) views_back[c].setVisibility(View.INVISIBLE);
            for(c=0;c<views_front.length;c++) views_front[c].setVisibility(View.VISIBLE);
            // static elements shared by both sides follow the other side
            for(int k =0; k<gemeinsam.length;k++){
                if(is_static[gemeinsam[k][1]]){
                    if( !element_ok_back[gemeinsam[k][0]]) {
                        views_front[gemeinsam[k][1]].setVisibility(View.INVISIBLE);
                    } else {
                        actual_points[gemeinsam[k][1]][0]=target_points[gemeinsam[k][1]][0];
                        actual_points[gemeinsam[k][1]][1]=target_points[gemeinsam[k][1]][1];
                        actual_angles[gemeinsam[k][1]]= target_angles[gemeinsam[k][1]];
                    }
                }
            }
        }else{
            showsBack=true;
            elements = elements_back;
            target_points = target_points_back;
            names = names_back;
            element_lost = element_lost_back;
            actual_points = actual_points_back;
            actual_angles = actual_angles_back;
            target_angles = target_angles_back;
            target_angles_step=target_angles_step_back;
            start_points = start_points_back;
            distances= start_angles= start_angles_back;
            stack_order = stack_order_back;
            rotation_speed = rotation_speed_back;
            rotation_angle = rotation_angle_back;
            drawing_order = drawing_order_back;
            element_is_locked_by = element_is_locked_by_back;
            element_must_be_before = element_must_be_before_back;
            element_cannot_be_before = element_cannot_be_before_back;
            is_visible = is_visible_back;
            can_screw = can_screw_back;
            has_info = has_info_back;
            angle_must_be_ok = angle_must_be_ok_back;
            is_static = is_static_back;
            screw_locked=screw_locked_back;
            bitmaps = bitmaps_back;
            element_ok=element_ok_back;
            views=views_back;
            // On the back, setViewsVisibility decides per part so the case part follows
            // checkShowGehaeuse.
            for(c=0;c<views_back.length;c++) setViewsVisibility(views_back, c);
            for(c=0;c<views_front.length;c++) views_front[c].setVisibility(View.INVISIBLE);
            for(int k =0; k<gemeinsam.length;k++){if(is_static[gemeinsam[k][0]]) {
                if( !element_ok_front[gemeinsam[k][1]]){ views_back[gemeinsam[k][0]].setVisibility(View.INVISIBLE);}
                else {
                    actual_points[gemeinsam[k][0]][0]=target_points[gemeinsam[k][0]][0];
                    actual_points[gemeinsam[k][0]][1]=target_points[gemeinsam[k][0]][1];
                    actual_angles[gemeinsam[k][0]]= target_angles[gemeinsam[k][0]];
                }
            }}
        }
        // Setting selected to 0 makes setTool(SELECT) stamp part 0 if it is lost, before it clears
        // the selection to -1.
        setDeskBitmap();
        selected=0;
        findAll(0,0,false,false);
        setTool(SELECT);
    }

    /**
     * The case parts show during the start run or once the front part at gehaeuse_vorne is placed.
     */
    private boolean checkShowGehaeuse() {
        return  (element_ok_front[gehaeuse_vorne]  || isInitPlaying);
    }

    /**
     * The glass ring and front case show during the start run or once the front part at
     * zifferblatt is placed.
     */
    private boolean checkShowGlasring() {
        return  (isInitPlaying || (zifferblatt >= 0 && element_ok_front[zifferblatt]));
    }

    // visibility of the case parts depends on the assembly state
    private void setViewsVisibility(PartImageView[] views , int z) {
        // Ordinary parts are made visible. The back case follows checkShowGehaeuse, the front pin
        // part shows only with the front case placed and otherwise keeps its visibility, and the
        // front glass ring and case follow checkShowGlasring.
        if (showsBack() && z != gehaeuse_hinten) {
            views[z].setVisibility(View.VISIBLE);
        } else if (  !showsBack() && z != glasring_vorne && z!= gehaeuse_vorne && z != gehaeuse_stiftfassung_vorne) {
            views[z].setVisibility(View.VISIBLE);
        } else if (showsBack() && z == gehaeuse_hinten) {
            if(!checkShowGehaeuse()) views[z].setVisibility(View.INVISIBLE);
            else views[z].setVisibility(View.VISIBLE);
        } else if (!showsBack() && z == gehaeuse_stiftfassung_vorne) {
            if(!checkShowGehaeuse()) views[z].setVisibility(View.INVISIBLE);
            else if(element_ok_front[gehaeuse_vorne] )views[z].setVisibility(View.VISIBLE);
        } else if (!showsBack() && z == glasring_vorne) {
            if(!checkShowGlasring()) views[z].setVisibility(View.INVISIBLE);
            else  views[z].setVisibility(View.VISIBLE);
        } else if (!showsBack() && z == gehaeuse_vorne) {
            if(!checkShowGlasring()) views[z].setVisibility(View.INVISIBLE);
            else views[z].setVisibility(View.VISIBLE);
        }

    }

    /**
     * The back desk image switches to bm_mit_ziff once isZiffOk is true; the front always uses
     * frontbm.
     */
    private void setDeskBitmap() {
        if(showsBack()) {
            desk.setImageDrawable(new BitmapDrawable(getResources(), isZiffOk() ? bm_mit_ziff : bm));
        }
        else{
            desk.setImageDrawable(new BitmapDrawable(getResources(), frontbm));
        }
    }

    public void showMessage(int messageresource){
        showMessage(messageresource,false);
    }

    /**
     * Unforced messages appear only while the status is shown and nothing plays, so the start run,
     * explode and play stay silent.
     */
    public void showMessage(int messageresource,boolean force_msg_show){
        if( force_msg_show || (showStatus && !isPlaying)) {
            toast.setText(messageresource);
            toast.show();
        }
    }

    public void showMessage(String message){
        toast.setText(message);
        toast.show();
    }

    /**
     * Reads per-part values stored by saveState as strings like "12.5|0.0|", with points as
     * "x#y|". Each array is filled up to the shorter of its length and the stored count; if a
     * value fails to parse, the catch discards all stored keys, and the entries parsed before the
     * failure keep their new values.
     */
    public void restoreState(SharedPreferences sp, SharedPreferences.Editor ed){
        try {
            if (sp.getString("state_saved", "NOTOK").equals("OK")) {
                String[] tmp = sp.getString("angles_back", "").split("\\|");
                for (int c = 0; c < actual_angles_back.length && c < tmp.length; c++) {
                    actual_angles_back[c] = Float.valueOf(tmp[c]);
                }
                tmp = sp.getString("locked_back", "").split("\\|");
                for (int c = 0; c < screw_locked_back.length && c < tmp.length; c++) {
                    screw_locked_back[c] = tmp[c].equalsIgnoreCase("true");
                }
                tmp = sp.getString("ok_back", "").split("\\|");
                for (int c = 0; c < element_ok_back.length && c < tmp.length; c++) {
                    element_ok_back[c] = tmp[c].equalsIgnoreCase("true");
                }
                tmp = sp.getString("lost_back", "").split("\\|");
                for (int c = 0; c < element_lost_back.length && c < tmp.length; c++) {
                        element_lost_back[c] = Long.valueOf(tmp[c]);
                }
                tmp = sp.getString("points_back", "").split("\\|");
                for (int c = 0; c < actual_points_back.length && c < tmp.length; c++) {
                    // Splits each "x#y" entry at the first '#'.
                    actual_points_back[c][0] = Float.valueOf(tmp[c].substring(0, tmp[c].indexOf("#")));
                    actual_points_back[c][1] = Float.valueOf(tmp[c].substring(tmp[c].indexOf("#") + 1));
                }
                tmp = sp.getString("angles_front", "").split("\\|");
                for (int c = 0; c < actual_angles_front.length && c < tmp.length; c++) {
                    actual_angles_front[c] = Float.valueOf(tmp[c]);
                }
                tmp = sp.getString("locked_front", "").split("\\|");
                for (int c = 0; c < screw_locked_front.length && c < tmp.length; c++) {
                    screw_locked_front[c] = tmp[c].equalsIgnoreCase("true");
                }
                tmp = sp.getString("ok_front", "").split("\\|");
                for (int c = 0; c < element_ok_front.length && c < tmp.length; c++) {
                    element_ok_front[c] = tmp[c].equalsIgnoreCase("true");
                }
                tmp = sp.getString("lost_front", "").split("\\|");
                for (int c = 0; c < element_lost_front.length && c < tmp.length; c++) {
                    element_lost_front[c] = Long.valueOf(tmp[c]);
                }
                tmp = sp.getString("points_front", "").split("\\|");
                for (int c = 0; c < actual_points_front.length && c < tmp.length; c++) {
                    actual_points_front[c][0] = Float.valueOf(tmp[c].substring(0, tmp[c].indexOf("#")));
                    actual_points_front[c][1] = Float.valueOf(tmp[c].substring(tmp[c].indexOf("#") + 1));
                }
            }
            clearMessage();
            boolean showbackstore = sp.getString("showsBack", "YES").equals("YES");
            // The front is restored only when either pro flag is set, and it is forced when every
            // part of both sides is finished.
            if (!hasProFeatures && !proVersion) showbackstore = true;
            else if(checkRealTime(true) ) showbackstore = false;
            // flip(true) runs only when switching away from the back and once the part views
            // exist; before the first layout, onLayout flips. findAll runs in both cases.
            if (!showbackstore && showsBack && layoutSet) {
                flip(true);
                findAll(0,0,false,true);
            } else {
                findAll(0,0,false,true);
            }
            // Before the first layout this only sets the flag; onLayout then sees it false and
            // calls flip(true).
            showsBack = showbackstore;
            if (showsBack()) {
                setDeskBitmap();
            }
            showStatus = true;
            invalidate();
        }catch(Exception ignore){
            // stored state is unreadable, discard it
            ed.remove("angles_back");
            ed.remove("points_back");
            ed.remove("locked_back");
            ed.remove("ok_back");
            ed.remove("lost_back");
            ed.remove("angles_front");
            ed.remove("points_front");
            ed.remove("locked_front");
            ed.remove("ok_front");
            ed.remove("lost_front");
            ed.putString("state_saved", "NOTOK");
            // SharedPreferences.Editor.apply exists only from API level 9, so older platforms
            // commit synchronously.
            if (currentapiVersion <= 8) {
                ed.commit();
            } else {
                ed.apply();
            }
        }
    }

    /**
     * Clears the stored state and zeroes all parts of both sides. saveState writes the zeros,
     * initializeActualPoints then finds no positions and puts every part on its target, and the
     * start run plays for laufzeitStart ms before stopAll and explode, as on first start.
     */
    public void reset(SharedPreferences sp, SharedPreferences.Editor ed){
        ed.remove("finish_shown");
        ed.remove("angles_back");
        ed.remove("points_back");
        ed.remove("locked_back");
        ed.remove("ok_back");
        ed.remove("lost_back");
        ed.remove("angles_front");
        ed.remove("points_front");
        ed.remove("locked_front");
        ed.remove("ok_front");
        ed.remove("lost_front");
        ed.remove("showsBack");
        ed.putString("state_saved", "NOTOK");
        ed.putString("finish_shown", "NO");
        for (int c = 0; c < element_ok_back.length; c++) {
            element_ok_back[c] = false;
            element_lost_back[c] = 0;
            screw_locked_back[c] = false;
            actual_angles_back[c] = 0;
            actual_points_back[c][0] = 0;
            actual_points_back[c][1] = 0;
        }
        for (int c = 0; c < element_ok_front.length; c++) {
            element_ok_front[c] = false;
            element_lost_front[c] = 0;
            screw_locked_front[c] = false;
            actual_angles_front[c] = 0;
            actual_points_front[c][0] = 0;
            actual_points_front[c][1] = 0;
        }
        saveState(ed);
        initializeActualPoints();
        invalidate();
        showStatus = false;
        if (player==null) player=new Player(this);
        element_ok_back[Elements.findElement(true, R.drawable.hinten_gehaeuse)] = true;
        // Static shared parts are made visible again on the side in view.
        if(showsBack)for( int gemeinsam_=0;gemeinsam_<gemeinsam.length;gemeinsam_++){
            if(is_static[gemeinsam[gemeinsam_][0]]){views_back[gemeinsam[gemeinsam_][0]].setVisibility(View.VISIBLE);}
        }
        else for( int gemeinsam_=0;gemeinsam_<gemeinsam.length;gemeinsam_++){
            if(is_static[gemeinsam[gemeinsam_][1]]) views_front[gemeinsam[gemeinsam_][1]].setVisibility(View.VISIBLE);
        }
        player.playAll(true,false);
        Handler mainHandler = new  Handler();
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                stopAll(0);
                explode();
            }
        };
        mainHandler.postAtTime(myRunnable,System.currentTimeMillis()+laufzeitStart);
        mainHandler.postDelayed(myRunnable,laufzeitStart);
    }

    /**
     * Calls stopAll first, then writes one string per array and side, for example angles
     * "12.5|0.0|", points "0.3#-0.2|" and flags "true|false|". The trailing '|' leaves an empty
     * last piece that String.split drops when reading. Any exception skips the rest silently.
     */
    public void saveState(SharedPreferences.Editor ed) {
        stopAll(SELECT);
        try {
            ed.putString("showsBack", showsBack() ? "YES" : "NO");
            StringBuffer angles = new StringBuffer();
            StringBuffer points = new StringBuffer();
            StringBuffer locked = new StringBuffer();
            StringBuffer lost = new StringBuffer();
            StringBuffer ok = new StringBuffer();
            for (int c = 0; c < actual_angles_back.length; c++) {
                angles.append(actual_angles_back[c]);
                angles.append("|");
                points.append(actual_points_back[c][0]);
                points.append("#");
                points.append(actual_points_back[c][1]);
                points.append("|");
                locked.append(screw_locked_back[c]);
                locked.append("|");
                ok.append(element_ok_back[c]);
                ok.append("|");
                lost.append(element_lost_back[c]);
                lost.append("|");
            }
            ed.putString("angles_back", angles.toString());
            ed.putString("points_back", points.toString());
            ed.putString("locked_back", locked.toString());
            ed.putString("ok_back", ok.toString());
            ed.putString("lost_back", lost.toString());
            StringBuffer angles_f = new StringBuffer();
            StringBuffer points_f = new StringBuffer();
            StringBuffer locked_f = new StringBuffer();
            StringBuffer ok_f = new StringBuffer();
            StringBuffer lost_f = new StringBuffer();
            for (int c = 0; c < actual_angles_front.length; c++) {
                angles_f.append(actual_angles_front[c]);
                angles_f.append("|");
                points_f.append(actual_points_front[c][0]);
                points_f.append("#");
                points_f.append(actual_points_front[c][1]);
                points_f.append("|");
                locked_f.append(screw_locked_front[c]);
                locked_f.append("|");
                ok_f.append(element_ok_front[c]);
                ok_f.append("|");
                lost_f.append(element_lost_front[c]);
                lost_f.append("|");
            }
            ed.putString("angles_front", angles_f.toString());
            ed.putString("points_front", points_f.toString());
            ed.putString("locked_front", locked_f.toString());
            ed.putString("ok_front", ok_f.toString());
            ed.putString("lost_front", lost_f.toString());
            // The orientation at save time is stored as "portrait" or "landscape".
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ed.putString("orientation", "portrait");
            } else {
                ed.putString("orientation", "landscape");
            }
            ed.putString("state_saved", "OK");
            if (currentapiVersion <= 8) {
                ed.commit();
            } else {
                ed.apply();
            }
        } catch (Exception ignore) {}
    }

    // places all elements on their targets if no positions are known yet; returns 1 if done
    protected int initializeActualPoints() {
        // Only the shown side is tested: a single non-zero coordinate means positions exist, and
        // nothing changes. Negative target angles leave the current angle as it is.
        for (int c = 0; c < actual_points.length; c++) {
            if (actual_points[c][0] != 0 || actual_points[c][1] != 0) return 0;
        }
        for (int c = 0; c < target_points_back.length; c++) {
            actual_points_back[c][0] = target_points_back[c][0];
            actual_points_back[c][1] = target_points_back[c][1];
            if (target_angles_back[c] >= 0) actual_angles_back[c] = target_angles_back[c];
        }
        for (int c = 0; c < target_points_front.length; c++) {
            actual_points_front[c][0] = target_points_front[c][0];
            actual_points_front[c][1] = target_points_front[c][1];
            if (target_angles_front[c] >= 0) actual_angles_front[c] = target_angles_front[c];
        }
        return 1;
    }

    /**
     * Pixel to normalized: the desk center maps to 0 and half the plate size to 1; with a
     * 1080x1920 desk and a 1080 px square plate, x 810 gives 0.5 and y 1500 gives 1.0.
     */
    protected float x_real_to_norm( float x){
        return (x - desk_width/2)/(plate_width/2);
    }

    protected float y_real_to_norm( float y){
        return (y - desk_height/2)/(plate_height/2);
    }

    /**
     * Normalized to pixel, the inverse of the two functions above; y -1 gives 960 - 540 = 420, the
     * plate's top offset in the example.
     */
    protected float x_norm_to_real( float x){
        return desk_width/2 + x*(plate_width)/2;
    }

    protected float y_norm_to_real( float y){
        return desk_height/2 + y*(plate_height)/2;
    }

    /**
     * Converts a pixel length to normalized units; with a 1080 px plate, 270 px gives 0.5.
     */
    public float get_bitmap_size_norm(int size){
        return size * 2f / plate_width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Resets the scale used by the move threshold in the touch listener to the plate factor.
        scale = plate_scale;
        canvas.save();
        // Reset so that only a refusal in this frame can switch the message.
        messageText = R.string.teil_nicht_hier;
        paint.setTextSize(10);
        for ( int i = 0; i < drawing_order.length; i++) {
            int e=drawing_order[i];

            if( e<0) continue;
            float targ_x=target_points[e][0];float targ_y=target_points[e][1];
            if( werte_finden && e==selected) {
                Log.d(TAG,"getting values  e "+names[e]);
                Log.d(TAG, "getting values points "+actual_points[e][0]+"f,"+actual_points[e][1]+"f");
                Log.d(TAG,"getting values angle "+actual_angles[e]);
            }
            // isLost here also pushes a lost part further out, as described at isLost.
            views[e].setXY(actual_points[e][0] ,actual_points[e][1] ,names[e],isLost(e));

            paint.setColor(Color.BLACK);

            // The rectangle center equals the stored point up to pixel truncation; the tests below
            // use that center.
            rect.set((int) (x_norm_to_real(actual_points[e][0])-bitmaps[e].getWidth()/2),
                    (int) (y_norm_to_real(actual_points[e][1])-bitmaps[e].getHeight()/2), (int) (x_norm_to_real(actual_points[e][0])+bitmaps[e].getWidth()/2),
                    (int) (y_norm_to_real(actual_points[e][1])+bitmaps[e].getHeight()/2));

            float center_x=rect.exactCenterX();
            float center_y=rect.exactCenterY();

            if( showNumbers)  {
                paint.setColor(Color.BLUE);
                paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontSize));
                paint.setColor(Color.BLACK);
            }
            // directions for the compass
            boolean move_up, move_left, move_right, move_down;
            // Screen y grows downward, so "up" means the center lies below the target (greater y);
            // directions within position_tolerance are off.
            if (check_bitmap) {
                if (Math.abs(x_real_to_norm(center_x) - targ_x) >= position_tolerance) {
                    move_right = x_real_to_norm(center_x) < targ_x;
                    move_left = x_real_to_norm(center_x) > targ_x;
                } else {
                    move_right = false;
                    move_left = false;
                }
                if (Math.abs(y_real_to_norm(center_y) - targ_y) >= position_tolerance) {
                    move_up = y_real_to_norm(center_y) > targ_y;
                    move_down = y_real_to_norm(center_y) < targ_y;
                } else {
                    move_up = false;
                    move_down = false;
                }
                boolean x_ok = Math.abs(x_real_to_norm(center_x) - targ_x) < position_tolerance;
                boolean y_ok = Math.abs(y_real_to_norm(center_y) - targ_y) < position_tolerance;
                boolean move_a_bit;
                // Three cases follow: at the position but with an angle that angle_must_be_ok
                // rejects; off the position or angle; or fully at the target.
                if (x_ok && y_ok && !checkAngleMustBeOk(e)) {
                    showMessage(R.string.teil_falscher_winkel);
                    move_a_bit = true;
                } else if (!x_ok || !y_ok || !checkAngleSimple(e, target_angles, actual_angles, target_angles_step)) {
                    if (e == selected && element_ok[e]) {
                        releaseGroup(showsBack, e);
                    }
                    element_ok[e] = false;
                    move_a_bit = false;
                } else {
                    // checkElementCanBeSet tests the ordering rules for the side in view;
                    // is_no_lost is passed true.
                    boolean canBeSet = checkElementCanBeSet(e, true, true);
                    boolean wasOk = element_ok[e];
                    // A newly placed part without a screw is deselected, since it needs no further
                    // action; placing static parts raises no message.
                    if (!wasOk && canBeSet) {
                        if (!can_screw[e]) {
                            selected = -1;
                            setTool(SELECT);
                        }
                        if (!is_static[e]) {
                            showMessage(R.string.position_ok);
                            playSound(2);
                        }
                    } else if (!wasOk && !canBeSet) {
                        showMessage(messageText);
                        playSound(4);
                    }
                    if (canBeSet) {
                        // snap into the target position
                        actual_points[e][0] = targ_x;
                        actual_points[e][1] = targ_y;
                        // Parts with a fixed target angle and no step also get their exact target
                        // angle.
                        if (target_angles[e] >= 0 && target_angles_step[e] < 0) {
                            actual_angles[e] = target_angles[e];
                        }
                        element_ok[e] = true;
                        // Finished when the finished count of both sides reaches the active count
                        // of both sides, i.e. status[2] >= status[3] + status[1], and nothing is
                        // playing.
                        int[] status = getStatus();
                        if (status[2] >= status[3] + status[1] && !isPlaying) {
                            Functions.showFinished(activity_, this);
                        } else if (!hasProFeatures && !proVersion && status[0] >= status[1] && !isPlaying) {
                            Functions.showFinished(activity_, this);
                        }
                        move_a_bit = false;
                        move_right = false;
                        move_up = false;
                        move_left = false;
                        move_down = false;
                    } else {
                        move_a_bit = true;
                    }
                }
                if (move_a_bit) {
                    // push the element slightly away from the target
                    actual_points[e][0] = actual_points[e][0] - move_a_bit_amount;
                    // This shift equals position_tolerance, so a part that sat exactly on its
                    // target ends at least that far off on each axis and is not accepted on the
                    // next frame.
                    actual_points[e][1] = actual_points[e][1] - move_a_bit_amount;
                    rect.set((int) (x_norm_to_real(actual_points[e][0]) - bitmaps[e].getWidth() / 2),
                            (int) (y_norm_to_real(actual_points[e][1]) - bitmaps[e].getHeight() / 2),
                            (int) (x_norm_to_real(actual_points[e][0]) + bitmaps[e].getWidth() / 2),
                            (int) (y_norm_to_real(actual_points[e][1]) + bitmaps[e].getHeight() / 2));
                    center_x = rect.exactCenterX();
                    center_y = rect.exactCenterY();
                }
            } else {
                move_right = false;
                move_down = false;
                move_up = false;
                move_left = false;
            }
            // The part view is centred on its pixel point and turned to its angle.
            drawImageView(e, x_norm_to_real(actual_points[e][0]), y_norm_to_real(actual_points[e][1]), actual_angles[e]);
            if (showNumbers) {
                canvas.drawText(" " + e + " Target " + target_points[e][0] + "/" + target_points[e][1],
                        x_norm_to_real(actual_points[e][0]), y_norm_to_real(actual_points[e][1]) - 10, paint);
            }
            // The compass is shown for the selected part while it is unplaced and within
            // showCompass(e) of its target on both axes; targets in the top or left quarter move
            // the compass away from that edge.
            if (e == selected) {
                if (!element_ok[e] && Math.abs(x_real_to_norm(center_x) - targ_x) < showCompass(e)
                        && Math.abs(y_real_to_norm(center_y) - targ_y) < showCompass(e)) {
                    show_compass(move_left, move_right, move_up, move_down, canvas, paint, x_norm_to_real(actual_points[e][0]),
                            y_norm_to_real(actual_points[e][1]), targ_y < -0.25f, targ_x < -0.25f);
                } else {
                    clear_compass();
                }
            }
            // Arrows are hidden unless the tool is MOVE or TWEEZER.
            if (tool != MOVE && tool != TWEEZER) {
                clear_compass();
            }
        }
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontSize));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        if( showStatus){
            int[] arr = getStatus();
            // Shows "finished / active" for the shown side, then both sides in brackets.
            canvas.drawText( arr[0]+" / "+arr[1]+" ("+arr[2]+" / "+(arr[3]+arr[1])+")",5,lineHeight, paint);
        }
        if( showingHint && hint_element >= 0){
            if( hint_type == POSITION_HINT ){
                paint.setColor(Color.GREEN);
            }else if( hint_type == SCREW_HINT){
                paint.setColor(Color.BLUE);
            }else{
                paint.setColor(Color.GREEN);
            }
            // A 4 px dot on the hint part's target, blue for screw hints and green otherwise.
            canvas.drawCircle(x_norm_to_real( target_points[hint_element][0]), y_norm_to_real(target_points[hint_element][1]), 4, paint);
        }
        canvas.restore();
    }

    // releases the elements resting on a removed bridge
    private void releaseGroup(boolean showsBack_, int z){
        // Only two parts release groups: the part drawn from hinten_unruhkloben frees the four
        // listed parts, and the part drawn from hinten_platine_1 frees the longer list. Parts not
        // found, out of range or not placed are skipped.
        if (z == Elements.findElement(showsBack_, R.drawable.hinten_unruhkloben)) {
            int comp [] = new int[]{R.drawable.hinten_unruhstein_schraube_1 ,R.drawable.hinten_unruhstein_schraube_2,R.drawable.hinten_feinregulierung ,R.drawable.hinten_unruhstein };
            for(int i =0;i<comp.length;i++){
                int e = Elements.findElement(showsBack_, comp[i]);
                if (e>=0 && e<element_ok.length && element_ok[e]) releaseGroupElement(e);
            }
        }else if( z == Elements.findElement(showsBack_, R.drawable.hinten_platine_1)){
            int comp [] = new int[]{R.drawable.hinten_unruhstein_schraube_1, R.drawable.hinten_unruhstein_schraube_2, R.drawable.hinten_unruhstein
                ,R.drawable.hinten_unruhkloben,R.drawable.hinten_unruhkloben_schraube
                ,R.drawable.hinten_unruhfeder_kloben,R.drawable.hinten_unruhfeder_kloben_schraube,R.drawable.hinten_unruhspirale,R.drawable.hinten_unruh
                ,R.drawable.hinten_feinregulierung,R.drawable.hinten_unruhfeder_stift,R.drawable.hinten_skala_schraube_1
                ,R.drawable.hinten_skala_schraube_2,R.drawable.hinten_skala,R.drawable.hinten_federhauskloben_schraube_1,R.drawable.hinten_federhauskloben_schraube_2,R.drawable.hinten_federhauskloben };
            for(int i =0;i<comp.length;i++){
                int e = Elements.findElement(showsBack_, comp[i]);
                if (e>=0 && e<element_ok.length && element_ok[e]) releaseGroupElement(e);
            }
        }
    }

    /**
     * Unplaces the part, shifts it by move_a_bit_amount up and left, and loosens its screw if it
     * has one.
     */
    private void releaseGroupElement(int e){
        element_ok[e] = false;
        actual_points[e][0] =  actual_points[e][0] - move_a_bit_amount;
        actual_points[e][1] =  actual_points[e][1] - move_a_bit_amount;
        if(can_screw[e]) screw_locked[e]=false;
    }

    /**
     * Whether the front part drawn from vorne_zifferblatt is placed; it picks the back desk image
     * and the glass ring visibility.
     */
    public boolean isZiffOk() {
        return element_ok_front[Elements.findElement(false, R.drawable.vorne_zifferblatt)];
    }

    /**
     * Parts without angle_must_be_ok always pass; others need an angle within 2 degrees (twice
     * angle_tolerance_small) of a fixed target, or a negative target, and steps are not
     * considered.
     */
    private boolean checkAngleMustBeOk(int z){
        if(!angle_must_be_ok[z]  ) return true;
        return ( Math.abs(target_angles[z]- actual_angles[z]) < angle_tolerance_small*2 || target_angles[z] < 0);
    }

    /**
     * Passing true selects the arrays of the side in view and false those of the hidden side. A
     * tightened screw cannot move, nor can a placed part named "spiralstift"; any other placed
     * part can move only while none of its lockers is placed, and an unplaced part always can. An
     * index out of range logs and returns false.
     */
    private boolean checkElementCanBeMoved(int e, boolean showsBack_local ) {
        boolean showsBack_ = showsBack();
        boolean showing_back_and_element_is_on_back_side=((showsBack_ && showsBack_local) || (!showsBack() && !showsBack_local));
        boolean[] element_ok_local = showing_back_and_element_is_on_back_side ? element_ok_back : element_ok_front;
        boolean[] can_screw_local = showing_back_and_element_is_on_back_side ? can_screw_back: can_screw_front;
        boolean[] screw_locked_local = showing_back_and_element_is_on_back_side ? screw_locked_back : screw_locked_front;
        int[][] is_locked_by = showing_back_and_element_is_on_back_side ? element_is_locked_by_back : element_is_locked_by_front;
        String[] names_local = showing_back_and_element_is_on_back_side ? names_back : names_front;

        if( e >= element_ok_local.length) {
            Log.d("Watchmaker Error","checkElementCanBeMoved Index z / out of bounds "+e+" / "+element_ok_local.length);
            return false;
        }
        if ((!element_ok_local[e] || !can_screw_local[e] || !screw_locked_local[e]) && (!names_local[e].equals("spiralstift") || !element_ok_local[e])) {
            if (element_ok_local[e]) {
                // a placed element is fixed while one of its lockers is placed
                boolean not_locked = true;
                for (int c = 0; c < is_locked_by[e].length && not_locked; c++) {
                    int locker = is_locked_by[e][c];
                    if (locker >= 0 && element_ok_local[locker]) not_locked = false;
                }
                return not_locked;
            }
            return true;
        }
        return false;
    }

    /**
     * The side is chosen as in checkElementCanBeMoved. A part that is already placed keeps
     * canBeSet at is_no_lost because both loops stop at once, and an index out of range gives
     * false.
     */
    private boolean checkElementCanBeSet(int e, boolean is_no_lost,boolean showsBack_local) {
        int[][] must_be_before_local;
        boolean showing_back_and_element_is_on_back_side=((showsBack() && showsBack_local) || (!showsBack() && !showsBack_local));
        must_be_before_local = showing_back_and_element_is_on_back_side ? element_must_be_before_back : element_must_be_before_front;
        boolean[] element_ok_local = showing_back_and_element_is_on_back_side ? element_ok_back : element_ok_front;
        int[][] element_cannot_be_before_ = showing_back_and_element_is_on_back_side ? element_cannot_be_before_back : element_cannot_be_before_front;
        if (e < 0 || e > (must_be_before_local.length - 1)) return false;
        boolean canBeSet = is_no_lost;
        int i = 0;
        // the element cannot be set once an element that must come after it is placed
        while (i < must_be_before_local[e].length && canBeSet && !element_ok_local[e]) {
            int compare = must_be_before_local[e][i];
            if (compare >= 0 && compare < element_ok_local.length && element_ok_local[compare]) {
                canBeSet = false;
            }
            i++;
        }
        // the element needs these elements placed or at their position first
        if (element_cannot_be_before_ != null && e < element_cannot_be_before_.length  && (element_cannot_be_before_[e]!=null )){
            int ti = 0;
            while (ti < element_cannot_be_before_[e].length && canBeSet && !element_ok_local[e]) {
                int whom = element_cannot_be_before_[e][ti];
                if (whom >= 0 && whom < element_ok_local.length && !element_ok_local[whom] && !checkPosition(showing_back_and_element_is_on_back_side, whom,true)) {
                    messageText = R.string.teil_noch_nicht_hier;
                    canBeSet = false;
                }
                ti++;
            }
        }
        return canBeSet;
    }

    // returns {ok shown side, active shown side, ok both sides, active other side}
    private int[] getStatus() {
        int element_ok_local = 0, active_local = 0, element_ok_all, active_other = 0, c = 0;
        while( c< element_ok.length) {
            // A part counts as finished when it is non-static, placed, and either has no screw or
            // has its screw tightened.
            if (element_ok[c] && !is_static[c] && (can_screw[c] && screw_locked[c] || !can_screw[c])) element_ok_local++;
            if( !is_static[c]) active_local++;
            c++;
        }
        element_ok_all = element_ok_local;
        c=0;
        if( showsBack()) {
            while (c < element_ok_front.length) {
                if (element_ok_front[c]&& !is_static_front[c] && (can_screw_front[c] && screw_locked_front[c] || !can_screw_front[c])) element_ok_all++;
                if( !is_static_front[c]) active_other++;
                c++;
            }
        }
        else{
            while (c < element_ok_back.length) {
                if (element_ok_back[c]&& !is_static_back[c] && (can_screw_back[c] && screw_locked_back[c] || !can_screw_back[c])) element_ok_all++;
                if( !is_static_back[c]) active_other++;
                c++;
            }
        }
        ImageButton button;
        // The hint and real-time buttons are refreshed only when the finished count changes.
        // giveHint(true, 0) still clears hint_element and hint_type as a side effect.
        if(element_ok_local!=actualStatus) {
            button = (ImageButton) activity_.findViewById(R.id.imageButtonHint);
            if (checkHint() ==HINT_NOT_AVAILABLE) {
                button.setImageResource(R.drawable.hint_disabled);
                button.setTag(0);
            } else if(giveHint(true,0)){
                button.setImageResource(R.drawable.hint_unselected);
                button.setTag(1);
            } else{
                button.setImageResource(R.drawable.hint_unselected);
                button.setTag(1);
            }
            // In REALTIME the real-time button is left as setTool set it.
            if( tool!=REALTIME ) {
                button = (ImageButton) activity_.findViewById(R.id.imageButtonRealTime);
                if (checkRealTime(false)) {
                    if (isPlaying) {
                        button.setImageResource(R.drawable.realtime_selected);
                    } else {
                        button.setImageResource(R.drawable.realtime_unselected);
                    }
                } else {
                    button.setImageResource(R.drawable.realtime_disabled);
                }
            }
        }
        actualStatus=element_ok_local;
        return new int[]{element_ok_local, active_local, element_ok_all, active_other};
    }

    // number of finished elements on the shown side
    private int getStatusInt() {
        int element_ok_local = 0,c = 0;
        while( c< element_ok.length) {
            if (element_ok[c] && !is_static[c] && (can_screw[c] && screw_locked[c] || !can_screw[c])) element_ok_local++;
            c++;
        }
        return element_ok_local;
    }

    /**
     * Without force, returns false whenever the back is in view; otherwise returns whether every
     * part of both sides is finished.
     */
    public boolean checkRealTime(boolean force) {
        if( showsBack && !force) return false;
        return allElementsFinished();
    }

    // returns true if all elements of both sides are finished
    private boolean allElementsFinished() {
        int c = 0;
        boolean retval=true;
        // Static parts are skipped; any other part must be placed and, if screwable, tightened, or
        // the loop stops with false.
        while( c< element_ok_front.length && retval) {
            if (is_static_front[c]) ;
            else if( element_ok_front[c] && !can_screw_front[c] ||
                        (element_ok_front[c] &&can_screw_front[c] && screw_locked_front[c]) ) ;
            else retval=false;
            c++;
        }
        c=0;

        while( c< element_ok_back.length && retval) {
            if (is_static_back[c]) ;
            else if( element_ok_back[c] && !can_screw_back[c] ||
                    (element_ok_back[c] && can_screw_back[c] && screw_locked_back[c]) ) ;
            else retval=false;
            c++;
        }
        return retval;
    }

    /**
     * Compass distance for part e: wider for screwable parts.
     */
    private float showCompass(int e){
        if( can_screw[e]) return when_to_show_compass_for_screws;
        return when_to_show_compass;
    }

    /**
     * Hides all eight arrow views; called when no compass applies.
     */
    private void clear_compass(){
            v_move_down_inactive.setVisibility(View.INVISIBLE);
            v_move_down_active.setVisibility(View.INVISIBLE);

            v_move_up_inactive.setVisibility(View.INVISIBLE);
            v_move_up_active.setVisibility(View.INVISIBLE);

            v_move_left_inactive.setVisibility(View.INVISIBLE);
            v_move_left_active.setVisibility(View.INVISIBLE);

            v_move_right_inactive.setVisibility(View.INVISIBLE);
            v_move_right_active.setVisibility(View.INVISIBLE);
    }

    /**
     * Places a cross of four arrows whose center lies at (pos_x - bw/2, pos_y - bh/2): down one
     * arrow height below, up one above, left one width left, right one width right. The cross
     * starts 2 arrow heights left of and above the part center, is kept at least -4 heights on y,
     * and moves 5 heights right or down for targets in the left or top quarter.
     */
    private void show_compass(boolean left, boolean right, boolean top, boolean bottom,Canvas canvas,Paint paint, float x,float y,boolean isTop,boolean isLeft){

        float pos_y = -2*(float)  move_down_active.getHeight();
        float pos_x = -2*(float)  move_down_active.getHeight();
        pos_y=y+pos_y;
        pos_x=x+pos_x;

        pos_y=Math.max(pos_y,move_down_active.getHeight()*-4);

        float bw=move_down_active.getWidth();
        float bh=move_down_active.getHeight();
        // keep the compass inside the desk near the top and left border
        if( isTop)  pos_y=pos_y+move_down_active.getHeight()*5;
        if( isLeft)  pos_x=pos_x+move_down_active.getHeight()*5;

        if(bottom) {
            v_move_down_active.setVisibility(View.VISIBLE);
            v_move_down_inactive.setVisibility(View.INVISIBLE);
        }else{
            v_move_down_active.setVisibility(View.INVISIBLE);
            v_move_down_inactive.setVisibility(View.VISIBLE);
        }
        if(top ) {
            v_move_up_active.setVisibility(View.VISIBLE);
            v_move_up_inactive.setVisibility(View.INVISIBLE);
        }else{
            v_move_up_active.setVisibility(View.INVISIBLE);
            v_move_up_inactive.setVisibility(View.VISIBLE);
        }
        if(left) {
            v_move_left_active.setVisibility(View.VISIBLE);
            v_move_left_inactive.setVisibility(View.INVISIBLE);
        }else{
            v_move_left_active.setVisibility(View.INVISIBLE);
            v_move_left_inactive.setVisibility(View.VISIBLE);
        }
        if(right ) {
            v_move_right_active.setVisibility(View.VISIBLE);
            v_move_right_inactive.setVisibility(View.INVISIBLE);
        }else{
            v_move_right_active.setVisibility(View.INVISIBLE);
            v_move_right_inactive.setVisibility(View.VISIBLE);
        }
            drawImageView(bottom ?v_move_down_active: v_move_down_inactive, pos_x-bw/2,pos_y+bh/2,0f);
            drawImageView( top ? v_move_up_active :v_move_up_inactive,pos_x-bw/2,(float)(pos_y-bh*1.5),0f);
            drawImageView( left ? v_move_left_active:v_move_left_inactive, (float) (pos_x-bw*1.5),pos_y-bh/2,0f);
            drawImageView(right ? v_move_right_active:v_move_right_inactive,pos_x+bw/2,pos_y-bh/2,0f);
    }

    /**
     * Centres the view on the given pixel point and sets its rotation.
     */
    private void drawImageView(ImageView s, float pos_x, float pos_y, float rotation) {
        s.setX(pos_x - s.getWidth() / 2 );
        s.setY(pos_y - s.getHeight()/2 );
        s.setRotation(rotation);
    }

    /**
     * Places and turns a part view, then sets its alpha and grey filter and handles the special
     * parts: the fading case parts, the holders and chain parts that follow the plate or chain,
     * and the minute hand image that changes once placed.
     */
    private void drawImageView(PartImageView partImageView,float pos_x, float pos_y, float rotation, boolean finger_is_ok, boolean elementIsSelected, boolean elementIsStatic) {
        partImageView.setX(pos_x - partImageView.getWidth() / 2);
        partImageView.setY(pos_y - partImageView.getHeight() / 2);
        partImageView.setRotation(rotation);
        partImageView.drawLine = elementIsSelected;
        partImageView.isHintElement = false;
        // At stackOpacity 100, parts are dimmed to 0.3 behind a hint and to 0.5 behind a
        // selectNextElement highlight. Below 100, alpha is (20 - (|stack_order| - stackOpacity)) *
        // 5 / 100 clamped to 0..1; for stackOpacity 90, stack_order 95 gives 0.75, 80 gives 1 and
        // 115 gives 0.
        float alpha = stackOpacity == 100 && showingHint &&  partImageView.getElement()!=hint_element ? 0.3f:(stackOpacity == 100 && wasDoubleClick &&  partImageView.getElement()!=hint_element ? 0.5f: (stackOpacity < 100 ? Math.max(0, Math.min((20f-(Math.abs(stack_order[partImageView.getElement()]) - stackOpacity))*5f / 100f, 1)):1f));
        if( showingHint && partImageView.getElement()==hint_element ) partImageView.isHintElement =true;
        else if( wasDoubleClick && partImageView.getElement()==hint_element) partImageView.isHintElement =true;
        // The back case part fades out over 2 s when checkShowGehaeuse turns false and fades in
        // over 5 s when it turns true, but not during play; the visibility test makes each fade
        // start once.
        if(  showsBack && partImageView.getElement()==gehaeuse_hinten ) {
            if(!checkShowGehaeuse()){
                if (partImageView.getVisibility() == View.VISIBLE) {partImageView.setVisibility(View.INVISIBLE);
                alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(2000);
                alphaAnimation.setRepeatCount(0);
                alphaAnimation.setRepeatMode(Animation.ABSOLUTE);
                    partImageView.startAnimation(alphaAnimation);
                }
            }else {
                if (partImageView.getVisibility() != View.VISIBLE){partImageView.setVisibility(View.VISIBLE);
                    if(!isPlaying) {
                        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(5000);
                        alphaAnimation.setRepeatCount(0);
                        alphaAnimation.setRepeatMode(Animation.ABSOLUTE);
                        partImageView.startAnimation(alphaAnimation);
                    }
                    }
            }
        // the bearing is only shown with the plate
        } else if (showsBack && partImageView.getElement()==platine_1_lager_hinten) {
            if(element_ok[platine_1_hinten] ){partImageView.setVisibility(View.VISIBLE);}
            else {partImageView.setVisibility(View.INVISIBLE);}
        } else if (showsBack && partImageView.getElement()==platinenhalterung_1_hinten) {
            // The holders are held on their targets and shown only while the back plate part is
            // placed.
            if(element_ok[platine_1_hinten] ){
                actual_points[platinenhalterung_1_hinten][0]=target_points[platinenhalterung_1_hinten][0];
                actual_points[platinenhalterung_1_hinten][1]=target_points[platinenhalterung_1_hinten][1];
                partImageView.setVisibility(View.VISIBLE);}
            else {partImageView.setVisibility(View.INVISIBLE);}
        } else if (showsBack && partImageView.getElement()==platinenhalterung_2_hinten) {
            if(element_ok[platine_1_hinten] ){
                actual_points[platinenhalterung_2_hinten][0]=target_points[platinenhalterung_2_hinten][0];
                actual_points[platinenhalterung_2_hinten][1]=target_points[platinenhalterung_2_hinten][1];
                partImageView.setVisibility(View.VISIBLE);}
            else {partImageView.setVisibility(View.INVISIBLE);}
        } else if (showsBack && partImageView.getElement()==platinenhalterung_3_hinten) {
            if(element_ok[platine_1_hinten] ){
                actual_points[platinenhalterung_3_hinten][0]=target_points[platinenhalterung_3_hinten][0];
                actual_points[platinenhalterung_3_hinten][1]=target_points[platinenhalterung_3_hinten][1];
                partImageView.setVisibility(View.VISIBLE);}
            else {partImageView.setVisibility(View.INVISIBLE);}
        } else if (showsBack && partImageView.getElement() == kette_um_federhaus_hinten) {
            // Chain parts are held on their targets and shown only while the chain and the part
            // they wrap are both placed.
            if(element_ok[kette_hinten] && element_ok[federhaus_hinten]){
            actual_points[kette_um_federhaus_hinten][0]=target_points[kette_um_federhaus_hinten][0];
            actual_points[kette_um_federhaus_hinten][1]=target_points[kette_um_federhaus_hinten][1];
            partImageView.setVisibility(View.VISIBLE);
            }
            else partImageView.setVisibility(View.INVISIBLE);
        } else if (showsBack && partImageView.getElement() == kette_um_schnecke_hinten) {
            if(element_ok[kette_hinten] && element_ok[schnecke_hinten]){
                actual_points[kette_um_schnecke_hinten][0]=target_points[kette_um_schnecke_hinten][0];
                actual_points[kette_um_schnecke_hinten][1]=target_points[kette_um_schnecke_hinten][1];
                partImageView.setVisibility(View.VISIBLE);
            }
            else partImageView.setVisibility(View.INVISIBLE);
        } else if (!showsBack && partImageView.getElement()==minutenzeiger ) {
            // The placed minute hand uses the separate scaled image from onLayout.
            if(element_ok[minutenzeiger]) partImageView.setImageBitmap(bm_minuten_zeiger_ok);
            else partImageView.setImageBitmap(bitmaps[minutenzeiger]);
        } else if (!showsBack && (partImageView.getElement()==glasring_vorne ||partImageView.getElement()==gehaeuse_vorne)) {
            if(!checkShowGlasring()){
                if (partImageView.getVisibility() == View.VISIBLE) {partImageView.setVisibility(View.INVISIBLE);
                    if(!isPlaying) {
                        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setDuration(2000);
                        alphaAnimation.setRepeatCount(0);
                        alphaAnimation.setRepeatMode(Animation.ABSOLUTE);
                        partImageView.startAnimation(alphaAnimation);
                    }
                }
            }else {
                if (partImageView.getVisibility() != View.VISIBLE){partImageView.setVisibility(View.VISIBLE);
                    if(!isPlaying) {
                        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(5000);
                        alphaAnimation.setRepeatCount(0);
                        alphaAnimation.setRepeatMode(Animation.ABSOLUTE);
                        partImageView.startAnimation(alphaAnimation);
                    }
                }

            }
        } else if (!showsBack && (partImageView.getElement()==gehaeuse_stiftfassung_vorne)) {
            // The front pin part hides with the glass ring or while the front case is unplaced,
            // and fades in only while fewer than 16 parts are finished.
            if(!checkShowGlasring()){
                if (partImageView.getVisibility() == View.VISIBLE) {partImageView.setVisibility(View.INVISIBLE);}
            }else if (! element_ok_front[gehaeuse_vorne] ){ if (partImageView.getVisibility() != View.INVISIBLE){partImageView.setVisibility(View.INVISIBLE);}}
            else if (checkShowGlasring() && element_ok_front[gehaeuse_vorne]){
                if (partImageView.getVisibility() != View.VISIBLE){partImageView.setVisibility(View.VISIBLE);
                    if(!isPlaying && getStatusInt()<16) {
                        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(5000);
                        alphaAnimation.setRepeatCount(0);
                        alphaAnimation.setRepeatMode(Animation.ABSOLUTE);
                        partImageView.startAnimation(alphaAnimation);
                    }
                }
            }
        }

        // Static parts keep their colours, and those with a negative stack_order also take alpha.
        // The selected part turns grey unless it was reached by selectNextElement, and unplaced
        // parts turn grey too.
        if( elementIsStatic && stack_order[partImageView.getElement()]>=0) {
            partImageView.setColorFilter(null);
        } else if( elementIsStatic && stack_order[partImageView.getElement()] <0 ){
            partImageView.setColorFilter(null);
            partImageView.setAlpha(alpha);
        } else if( elementIsSelected && ! wasDoubleClick) {partImageView.setColorFilter(grayScaleFilter);partImageView.setAlpha(alpha);}
        else if( elementIsSelected && wasDoubleClick) {partImageView.setColorFilter(null);partImageView.setAlpha(alpha);}
        else if (!finger_is_ok) {partImageView.setAlpha(alpha);partImageView.setColorFilter(grayScaleFilter);}
        else {partImageView.setAlpha(alpha);partImageView.setColorFilter(null);}
        partImageView.invalidate();
    }

    /**
     * Dims every unplaced part except the given view to half alpha, and shows the rest fully.
     */
    private void setOtherElements(ImageView s) {
        for( int m = 0; m < element_ok.length; m++) {
            if( views[m]!=s && !element_ok[m] ) {
                views[m].setAlpha(0.5f);
            }
            else {
                views[m].setAlpha(1f);
            }
        }
    }

    /**
     * A part is locked when any part in its must-be-before row is placed, or when a locker is
     * placed. For the locker "hinten_aufzugraste_schraube" and the part "hinten_krone", a placed
     * locker also has to be screwed tight.
     */
    private boolean isLocked(int e, boolean showsBack_local) {
        boolean local_back = showsBack() && showsBack_local || !showsBack() && !showsBack_local;
        int[][] must_be_before_local = local_back ? element_must_be_before_back : element_must_be_before_front;
        boolean[] element_ok_local = local_back ? element_ok_back : element_ok_front;
        int[][] is_locked_by = local_back ? element_is_locked_by_back : element_is_locked_by_front;
        boolean locked = false;
        // locked if an element that must come after it is placed
        for (int c = 0; c < must_be_before_local[e].length; c++) {
            int other = must_be_before_local[e][c];
            if (other >= 0 && element_ok_local[other]) locked = true;
        }
        for (int c = 0; c < is_locked_by[e].length; c++) {
            int locker = is_locked_by[e][c];
            if (locker >= 0) {
                boolean locker_ok = element_ok_local[locker];
                if (!locker_ok || names[locker] == "hinten_aufzugraste_schraube" || names[e] == "hinten_krone") {
                    if (locker_ok && locker < screw_locked.length && screw_locked[locker]) {
                        locked = true;
                    }
                } else {
                    locked = true;
                }
            }
        }
        return locked;
    }

    /**
     * Draws part e with its placed, selected and static flags read from the shown side.
     */
    private void drawImageView(int e, float pos_x, float pos_y, float rotation) {
        drawImageView(views[e],pos_x,pos_y,rotation,element_ok[e],selected==e,is_static[e]);
    }

    public boolean showsBack() {
        return showsBack;
    }

    /**
     * True if any placed part other than nur_unruh_element has a rotation speed, i.e. play would
     * turn something.
     */
    public boolean someElementsToPlay(){
        for (int a = 0; a < element_ok.length; a++) {
            if (a!=nur_unruh_element && element_ok[a] && rotation_speed[a] != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Clamps to 0..100; for example, 120 becomes 100 and -5 becomes 0.
     */
    public void setStackOpacity(int n){
        stackOpacity = Math.max(0, Math.min(100,n));
    }

    public void setBahnView(ImageView bahnVIew) {
        this.bahnView=bahnVIew;
    }

    /**
     * Name of the selected part, or an empty string when none is selected.
     */
    public String getSelectedName() {
        if (selected<0) return "";
        return names[selected];
    }

    /**
     * Must be set before the first layout, because createImageView and runTrain add their views to
     * this layout.
     */
    public void setDesktop(RelativeLayout deskTop) {
        this.deskTop = deskTop;
    }

    private PartImageView createImageView(Bitmap bm_b, float scale) {
        return createImageView(bm_b, scale, -1);
    }

    /**
     * Creates a part or marker view and adds it to deskTop at its content size. Bitmaps larger
     * than the plate on either side get -1000 margins on all sides; the view's index is set only
     * when element >= 0.
     */
    private PartImageView createImageView(Bitmap bm_b, float scale, int element) {
        PartImageView view = new PartImageView(context_, this, plate_width,desk_right_norm,desk_bottom_norm);
        if( element>=0) view.setElement(element);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // bitmaps larger than the plate get negative margins so they are not clipped
        if (bm_b.getWidth() > plate_width || bm_b.getHeight() > plate_width || bm_b.getWidth() > plate_height || bm_b.getHeight() > plate_height) {
            layoutParams.topMargin=-1000;
            layoutParams.leftMargin=-1000;
            layoutParams.rightMargin=-1000;
            layoutParams.bottomMargin=-1000;
        }
        view.setImageBitmap(bm_b);
        view.setVisibility(View.VISIBLE);
        view.setAdjustViewBounds(true);
        view.setScaleY(scale);
        view.setScaleX(scale);
        deskTop.addView(view, layoutParams);
        return view;
    }

    private void playSound(int sound) {}

    public void clearMessage() {}

    public void explode_to_nix() {}

    public void shock_do_nothing(boolean shock_,float time_factor_x,float time_factor_y,boolean hard){}
}
