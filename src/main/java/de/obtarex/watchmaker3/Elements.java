/*
 * Builds the static catalogue of watch parts for a back view and a front view. For each side it
 * fills parallel arrays indexed by element position: drawable reference, name, target point and
 * angle, stacking value, rotation values and flags. It also stores, per element, the positions
 * that lock it, that it must come before, or that it cannot come before. The constructor sizes and
 * defaults every array and then calls addElements, which adds parts through side-aware setters and
 * afterwards resolves drawable references to positions with findElement. Every table is static, so
 * each construction replaces it for all callers, and the getters hand out the live arrays.
 */
package de.obtarex.watchmaker3;

import java.util.Arrays;

/**
 * Only count_hinten, count_vorne and settingBack belong to an instance, and they only steer
 * construction. All data other code reads sits in static fields, so it is shared by every instance
 * and stays null until the first constructor call.
 */
class Elements {

    /**
     * Array der Elemente hinten. Hier wird als Elementreferenz R.drawable.xxxx genommen
     */
    private static int[] elements_back;

    /**
     * Array der Elemente hinten. Hier wird der Name genommen
     */
    private static String[] names_back;

    /**
     * Array der Elemente vorne. Hier wird als Elementreferenz R.drawable.xxxx genommen
     */
    private static int[] elements_front;

    /**
     * Array der Elemente vorne. Hier wird der Name genommen
     */
    private static String[] names_front;

    /**
     * Array der Elemente die gemeinsam bearbeitet werden können.
     */
    private static int[][] gemeinsam;

    /**
     * Startpositionen
     */
    private static float[] start_angles_back;
    /**
     * Filled with 0 by the constructor and never written again by this class. It is exposed
     * through getStart_angles_front for other code.
     */
    private static float[] start_angles_front;
    /**
     * Each row is a two-element {x, y} pair allocated in the constructor, and every *_points_*
     * table has this shape. Code reading row[0] and row[1] relies on that length.
     */
    private static float[][] start_points_front;
    private static float[][] start_points_back;

    /**
     * Aktuelle Werte bei der Animation
     */
    private static float[] actual_angles_back;
    /**
     * Start at 0 and are only reachable through the getters, so any animation state kept here is
     * written by callers holding the returned array.
     */
    private static float[] actual_angles_front;
    private static float[][] actual_points_back;
    private static float[][] actual_points_front;

    /**
     * Zielposition für die Animationen
     */
    private static float[] target_angles_back;
    /**
     * Filled with -1 and changed only through setTargetAngleStep, so -1 is the value an element
     * keeps when no step is set.
     */
    private static float[] target_angles_step_back;
    /**
     * Defaults to -1. An element keeps -1 when addElements never calls setTargetAngle for it. Set
     * targets in addElements run from 0 to just under 360, and 0 itself is set explicitly for
     * vorne_zahnrad_hinten_2, so -1 is the only value that tells the two cases apart.
     */
    private static float[] target_angles_front;
    private static float[] target_angles_step_front;
    /**
     * Holds the x and y passed to addDrawable. Every coordinate used in addElements lies strictly
     * between -1 and 1, for example {-0.02384042, -0.8522754} for hinten_gehaeuseoeffner.
     */
    private static float[][] target_points_back;
    private static float[][] target_points_front;

    /**
     * Die Reihenfolge in der die Bilder auf dem Canvas gezeichnet werden.
     */
    private static int[] drawing_order_back;
    /**
     * addDrawable writes each element's own position here, so the order starts as the identity
     * sequence 0, 1, 2, and so on. setDrawingOrder can overwrite a single entry afterwards.
     */
    private static int[] drawing_order_front;

    /**
     * Welche Elemente sind sichtbar?
     */
    private static boolean[] is_visible_back;
    /**
     * All true after construction; this class never sets an entry to false.
     */
    private static boolean[] is_visible_front;

    /**
     * Welche Schrauben sind gesperrt?
     */
    private static boolean[] screw_locked_back;
    /**
     * All false after construction and never set by this class; only the getters expose it.
     */
    private static boolean[] screw_locked_front;

    /**
     * Welche Elemente sind Schrauben
     */
    private static boolean[] can_screw_back;
    /**
     * Set to true by setIsScrew. This class has no call that clears an entry again.
     */
    private static boolean[] can_screw_front;

    /**
     * Welche Elemente haben eine Info
     */
    private static boolean[] has_info_back;
    /**
     * Set to true by setHasInfo and otherwise false.
     */
    private static boolean[] has_info_front;

    /**
     * Bei welchen Elementen muss der Winkel richtig sein
     */
    private static boolean[] angle_must_be_ok_back;
    /**
     * False unless setAngleMustBeOk is called for the position on the current side.
     */
    private static boolean[] angle_must_be_ok_front;

    /**
     * Welche Elemente sind statisch
     */
    private static boolean[] is_static_back;
    /**
     * Set to true by setIsStatic and otherwise false.
     */
    private static boolean[] is_static_front;

    /**
     * Wie schnell drehen die grafischen Elemente!
     */
    private static int[] rotation_speed_back;
    /**
     * Signed per-element values, 0 when never set. The front uses -1, 1, 12, 60 and 9999, and the
     * back uses values from -15 up to 9999.
     */
    private static int[] rotation_speed_front;
    /**
     * Stacking value per element, taken from addDrawable's last argument. Back values in
     * addElements range from -40 to 80 and front values from 0 to 95; the 4-argument addDrawable
     * would use 100.
     */
    private static int[] stack_order_back;
    private static int[] stack_order_front;
    /**
     * Per-element rotation angle from setRotationAngle, 0 when never set. On the back, 10 is used
     * for the Gehäuseöffner, Ankerrad and Anker, and 140 for the Unruh.
     */
    private static int[] rotation_angle_back;
    private static int[] rotation_angle_front;

    /**
     * Verlorene Elemente
     */
    private static long[] element_lost_back;
    /**
     * Long per-element values filled with 0. This class has no setter for them, so only code
     * holding the getter's array changes them.
     */
    private static long[] element_lost_front;

    /**
     * Wann hängt was von was ab.
     */
    private static int[][] element_is_locked_by_back;   // Wenn das Element eingebaut ist, befinden sich die lockers in element_is_locked_by
    /**
     * Every row holds element positions on the same side, not drawable references. The add*
     * helpers convert references with findElement, so an unknown reference shows up as -1 inside a
     * row.
     */
    private static int[][] element_must_be_before_back; // Wenn das Element eingebaut ist, dann muss es vor den Elementen in element_must_be_before sein
    private static int[][] element_cannot_be_before_back; // Wenn das Element eingebaut ist, dann darf es nicht vor den Elementen sein
    /**
     * Front rows hold positions into the front arrays only. Links between front and back go
     * through gemeinsam instead.
     */
    private static int[][] element_is_locked_by_front;   // Wenn das Element eingebaut ist, befinden sich die Lockers in element_is_locked_by
    private static int[][] element_must_be_before_front; // Wenn das Element eingebaut ist, dann muss es vor den Elementen in element_must_be_before sein
    private static int[][] element_cannot_be_before_front; // Wenn das Element eingebaut ist, dann darf es nicht vor den Elementen sein

    // Anzahl hinten und vorne
    private int count_hinten = 50;
    /**
     * count_hinten (50) and count_vorne (30) size every back and front array. addElements fills
     * positions 0 to 49 and 0 to 29 exactly, so any extra part needs the matching count raised
     * first; otherwise its addDrawable throws ArrayIndexOutOfBoundsException.
     */
    private int count_vorne = 30;

    // Welche Seite gerade befüllt wird
    private boolean settingBack = true;

    /**
     * Initialisieren der Arrays:
     * Zielwinkel mit -1, alle Elemente sichtbar, alles andere mit Null.
     * Danach werden die Elemente hinzugefügt.
     */
    Elements() {
        // Seventeen back/front pairs, each defaulting to {-1, -1}. addElements fills rows 0
        // through 16, so every row is overwritten once construction finishes.
        gemeinsam = new int[17][];
        for (int i = 0; i < gemeinsam.length; i++) {
            gemeinsam[i] = new int[2];
            gemeinsam[i][0] = -1;
            gemeinsam[i][1] = -1;
        }

        int i;

        // Hinten initialisieren
        elements_back = new int[count_hinten];
        Arrays.fill(elements_back, 0);

        names_back = new String[count_hinten];
        Arrays.fill(names_back, "");

        actual_angles_back = new float[count_hinten];
        Arrays.fill(actual_angles_back, 0);

        start_angles_back = new float[count_hinten];
        Arrays.fill(start_angles_back, 0);

        target_angles_back = new float[count_hinten];
        // -1 marks a target angle that addElements never sets, since real targets here are 0 or
        // larger.
        Arrays.fill(target_angles_back, -1);

        target_angles_step_back = new float[count_hinten];
        // Same -1 default for the step values, which only setTargetAngleStep changes.
        Arrays.fill(target_angles_step_back, -1);

        is_visible_back = new boolean[count_hinten];
        // Every element starts visible; nothing in this class hides one.
        Arrays.fill(is_visible_back, true);

        can_screw_back = new boolean[count_hinten];
        Arrays.fill(can_screw_back, false);

        has_info_back = new boolean[count_hinten];
        Arrays.fill(has_info_back, false);

        angle_must_be_ok_back = new boolean[count_hinten];
        Arrays.fill(angle_must_be_ok_back, false);

        is_static_back = new boolean[count_hinten];
        Arrays.fill(is_static_back, false);

        screw_locked_back = new boolean[count_hinten];
        Arrays.fill(screw_locked_back, false);

        rotation_speed_back = new int[count_hinten];
        Arrays.fill(rotation_speed_back, 0);

        rotation_angle_back = new int[count_hinten];
        Arrays.fill(rotation_angle_back, 0);

        stack_order_back = new int[count_hinten];
        Arrays.fill(stack_order_back, 0);

        element_lost_back = new long[count_hinten];
        Arrays.fill(element_lost_back, 0);

        drawing_order_back = new int[count_hinten];
        Arrays.fill(drawing_order_back, 0);

        // The three dependency tables get only their outer array here; their rows are filled below
        // or by the add* helpers.
        element_is_locked_by_back = new int[count_hinten][];
        element_must_be_before_back = new int[count_hinten][];
        // Unlike the must-be-before and locked-by tables, this table gets no empty rows in the
        // loop below. A row stays null until addElementCannotBeBefore writes it, for example the
        // row of hinten_raederkloben, so readers of this table meet null rows.
        element_cannot_be_before_back = new int[count_hinten][];

        target_points_back = new float[count_hinten][];
        start_points_back = new float[count_hinten][];
        actual_points_back = new float[count_hinten][];
        // One pass allocates a fresh {0, 0} pair for start, actual and target points per element.
        // Separate arrays per row keep the three tables from sharing a pair.
        for (i = 0; i < start_points_back.length; i++) {
            start_points_back[i] = new float[2];
            start_points_back[i][0] = 0;
            start_points_back[i][1] = 0;

            actual_points_back[i] = new float[2];
            actual_points_back[i][0] = 0;
            actual_points_back[i][1] = 0;

            target_points_back[i] = new float[2];
            target_points_back[i][0] = 0;
            target_points_back[i][1] = 0;

            // Empty rows let readers loop over must-be-before and locked-by entries without a null
            // check for parts that have no dependency.
            element_must_be_before_back[i] = new int[0];
            element_is_locked_by_back[i] = new int[0];
        }

        // Vorne initialisieren
        elements_front = new int[count_vorne];
        Arrays.fill(elements_front, 0);

        names_front = new String[count_vorne];
        Arrays.fill(names_front, "");

        actual_angles_front = new float[count_vorne];
        Arrays.fill(actual_angles_front, 0);

        start_angles_front = new float[count_vorne];
        Arrays.fill(start_angles_front, 0);

        target_angles_front = new float[count_vorne];
        // Front target angles also default to -1 until setTargetAngle changes them.
        Arrays.fill(target_angles_front, -1);

        target_angles_step_front = new float[count_vorne];
        Arrays.fill(target_angles_step_front, -1);

        is_visible_front = new boolean[count_vorne];
        Arrays.fill(is_visible_front, true);

        can_screw_front = new boolean[count_vorne];
        Arrays.fill(can_screw_front, false);

        has_info_front = new boolean[count_vorne];
        Arrays.fill(has_info_front, false);

        angle_must_be_ok_front = new boolean[count_vorne];
        Arrays.fill(angle_must_be_ok_front, false);

        is_static_front = new boolean[count_vorne];
        Arrays.fill(is_static_front, false);

        screw_locked_front = new boolean[count_vorne];
        Arrays.fill(screw_locked_front, false);

        rotation_speed_front = new int[count_vorne];
        Arrays.fill(rotation_speed_front, 0);

        rotation_angle_front = new int[count_vorne];
        Arrays.fill(rotation_angle_front, 0);

        stack_order_front = new int[count_vorne];
        Arrays.fill(stack_order_front, 0);

        element_lost_front = new long[count_vorne];
        Arrays.fill(element_lost_front, 0);

        drawing_order_front = new int[count_vorne];
        Arrays.fill(drawing_order_front, 0);

        // As on the back, only the must-be-before and locked-by rows are set to empty arrays in
        // the loop below; cannot-be-before rows stay null unless set.
        element_is_locked_by_front = new int[count_vorne][];
        element_must_be_before_front = new int[count_vorne][];
        element_cannot_be_before_front = new int[count_vorne][];

        target_points_front = new float[count_vorne][];
        start_points_front = new float[count_vorne][];
        actual_points_front = new float[count_vorne][];
        // Allocates separate {0, 0} pairs for the 30 front elements.
        for (i = 0; i < start_points_front.length; i++) {
            start_points_front[i] = new float[2];
            start_points_front[i][0] = 0;
            start_points_front[i][1] = 0;

            actual_points_front[i] = new float[2];
            actual_points_front[i][0] = 0;
            actual_points_front[i][1] = 0;

            target_points_front[i] = new float[2];
            target_points_front[i][0] = 0;
            target_points_front[i][1] = 0;

            element_must_be_before_front[i] = new int[0];
            element_is_locked_by_front[i] = new int[0];
        }

        // Arrays mit Daten füllen
        addElements();
    }

    /**
     * Fügt die Elemente hinten und vorne hinzu.
     * Wird ein Element vereinigt, dann wird es hier in gemeinsam hinzugefügt
     */
    private void addElements() {
        // Running positions for the next part on each side. They are boxed Integers, so each ++
        // makes a new value, and they unbox when passed to the int setters.
        Integer div_hinten = 0;
        Integer div_vorne = 0;

        // settingBack decides which side's arrays addDrawable and every setter write, so it must
        // be true before any back part is added.
        settingBack = true;
        div_hinten = 0;

        // Hinterseite ----------------------------------------------
        addDrawable(div_hinten,R.drawable.hinten_raederkloben, 0.23555374f, -0.26477262f, 20);
        // Each part follows one pattern: addDrawable at the current position, then setters for
        // that same position, then the counter steps up. Skipping the increment would let the next
        // addDrawable overwrite this slot.
        setName(div_hinten, "hinten_raederkloben");
        // A back target angle of 295.35855 replaces the -1 default for position 0.
        setTargetAngle(div_hinten, 295.35855f);
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_raederkloben_schraube_1, -0.10998601f, -0.48465163f, 20);
        setName(div_hinten, "hinten_raederkloben_schraube_1");
        // Position 1; static flag only, so its target angle stays -1.
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_raederkloben_schraube_2, 0.4736964f, -0.019763052f, 20);
        setName(div_hinten, "hinten_raederkloben_schraube_2");
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_gehaeuseoeffner_schraube, -0.004889548f, -0.67484015f, 20);
        setName(div_hinten, "hinten_gehaeuseoeffner_schraube");
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_gehaeusefeder_schraube, 0.7351319f, -0.028664798f, 20);
        setName(div_hinten, "hinten_gehaeusefeder_schraube");
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_scharnier_schraube_1, 0.019860983f, 0.6136997f, 20);
        setName(div_hinten, "hinten_scharnier_schraube_1");
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_scharnier_schraube_2, -0.032099158f, 0.74261063f, 20);
        setName(div_hinten, "hinten_scharnier_schraube_2");
        // The setter calls only index by position, so their order within one part does not matter;
        // here the angle comes before the static flag.
        setTargetAngle(div_hinten, 293.55667f);
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_gesperr_schraube, -0.31839424f, 0.5449951f, 20);
        setName(div_hinten, "hinten_gesperr_schraube");
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_gehaeuseoeffner, -0.02384042f, -0.8522754f, 20);
        // Rotation angle 10 for position 8. The setter order matters as little as anywhere else
        // because all calls use the same div_hinten value.
        setRotationAngle(div_hinten, 10);
        setName(div_hinten, "hinten_gehaeuseoeffner");
        setTargetAngle(div_hinten, 291.50632f);
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_scharnier, -0.008577526f, 0.87605804f, 20);
        setName(div_hinten, "hinten_scharnier");
        setTargetAngle(div_hinten, 295.4485f);
        setIsStatic(div_hinten);
        div_hinten++;

        // The back Gehäuse gets stacking value 80, well above the 20 used for most parts before
        // it.
        addDrawable(div_hinten,R.drawable.hinten_gehaeuse, 0.45250624f, 0.016944766f, 80);
        setName(div_hinten, "hinten_gehaeuse");
        setTargetAngle(div_hinten, 2.4566345f);
        setIsStatic(div_hinten);
        div_hinten++;

        // Zahnräder
        addDrawable(div_hinten,R.drawable.hinten_zahnrad_1, 0.24927771f, -0.2873891f, 20);
        // Speeds carry a sign: zahnrad_1 gets 10, while zahnrad_2 and zahnrad_3 get -5 and -15.
        setRotationSpeed(div_hinten, 10);
        setName(div_hinten, "hinten_zahnrad_1");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_zahnrad_2, 0.0036824644f, -0.016317487f, 20);
        setRotationSpeed(div_hinten, -5);
        setName(div_hinten, "hinten_zahnrad_2");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_zahnrad_3, 0.007868558f, -0.476202F, 20);
        setRotationSpeed(div_hinten, -15);
        setName(div_hinten, "hinten_zahnrad_3");
        setHasInfo(div_hinten);
        div_hinten++;

        // Anker
        addDrawable(div_hinten,R.drawable.hinten_ankerrad, -0.24125F, -0.49894375F, 20);
        // Ankerrad and Anker both get speed 500 and rotation angle 10.
        setRotationSpeed(div_hinten, 500);
        setRotationAngle(div_hinten, 10);
        setName(div_hinten, "hinten_ankerrad");
        setHasInfo(div_hinten);
        div_hinten++;

        // Stacking value -40, the lowest on the back.
        addDrawable(div_hinten,R.drawable.hinten_platine_1_lager, -0.13968585f, -0.2083743f, -40);
        setName(div_hinten, "hinten_platine_1_lager");
        setTargetAngle(div_hinten, 225.75618f);
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_anker,  -0.33053976f, -0.33742312f, 20);
        setRotationSpeed(div_hinten, 500);
        setRotationAngle(div_hinten, 10);
        setName(div_hinten, "hinten_anker");
        setTargetAngle(div_hinten, 359.78217f);
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_gesperrfeder, 0.53040445f, -0.42422795f, 30);
        // hinten_gesperrfeder is neither static nor a screw and only receives a name and a target
        // angle.
        setName(div_hinten, "hinten_gesperrfeder");
        setTargetAngle(div_hinten, 332.60028f);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_gesperrfeder_schraube, 0.43178412f, -0.6152785f, 30);
        setName(div_hinten, "hinten_gesperrfeder_schraube");
        // setIsScrew marks position 18 in can_screw_back.
        setIsScrew(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_federhaus, -0.33304355f, 0.2793678f, 20);
        // The Federhaus is added at position 19, the Schnecke at 20 and the Kette at 21; the
        // dependency section below refers to those positions.
        setName(div_hinten, "hinten_federhaus");
        setRotationSpeed(div_hinten, 3);
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_schnecke, 0.4027274f, 0.11902201f, 20);
        setRotationSpeed(div_hinten, 5);
        setName(div_hinten, "hinten_schnecke");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_kette, 0.0014118506f, 0.1883022f, 30);
        setName(div_hinten, "hinten_kette");
        setTargetAngle(div_hinten, 345.0475f);
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_kette_um_federhaus, -0.33304355f, 0.2793678f, -20);
        // Shares the Federhaus point (-0.33304355, 0.2793678) and its speed 3, but sits at
        // stacking value -20 instead of 20.
        setName(div_hinten, "hinten_kette_um_federhaus");
        setRotationSpeed(div_hinten, 3);
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_kette_um_schnecke, 0.4027274f, 0.11902201f, -20);
        // Shares the Schnecke point (0.4027274, 0.11902201) and speed 5, also at stacking value
        // -20.
        setName(div_hinten, "hinten_kette_um_schnecke");
        setRotationSpeed(div_hinten, 5);
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_gesperr, 0.6892271f, -0.13756043f, 30);
        setName(div_hinten, "hinten_gesperr");
        setTargetAngle(div_hinten, 312.42722f);
        setRotationSpeed(div_hinten, 9999);
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_platine_1, 0.0101751685f, -0.01312387f, 40);
        setTargetAngle(div_hinten, 242.66878f);
        // hinten_platine_1 lands at position 25. Many dependency rows below point to it, so moving
        // it changes what those rows hold.
        setName(div_hinten, "hinten_platine_1");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_platinen_stift_1, -0.68333334f, -0.09986526f, 60);
        setTargetAngle(div_hinten, 36.166668f);
        setName(div_hinten, "hinten_platinen_stift_1");
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_platinen_stift_2, 0.23916665f, -0.6908334f, 60);
        setTargetAngle(div_hinten, 252.58334f);
        setName(div_hinten, "hinten_platinen_stift_2");
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_platinen_stift_3,0.3343101f, 0.5950695f, 60);
        setTargetAngle(div_hinten, 247.87541f);
        setName(div_hinten, "hinten_platinen_stift_3");
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_platinen_halterung_1, -0.6840557f, -0.09572244f, 40);
        setName(div_hinten, "hinten_platinen_halterung_1");
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_platinen_halterung_2, 0.2278491f, -0.6857761f, 40);
        setName(div_hinten, "hinten_platinen_halterung_2");
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_platinen_halterung_3, 0.34f, 0.61f, 40);
        setName(div_hinten, "hinten_platinen_halterung_3");
        // A target angle of exactly 125 for halterung_3, which is also static.
        setTargetAngle(div_hinten, 125f);
        setIsStatic(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_federhauskloben,  -0.3233962f, 0.37438667f, 50);
        setTargetAngle(div_hinten, 328.7565f);
        setName(div_hinten, "hinten_federhauskloben");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_federhauskloben_schraube_1,  -0.004007697f, 0.56939137f, 60);
        setName(div_hinten, "hinten_federhauskloben_schraube_1");
        // A part can carry both the screw flag and the info flag, as at position 33.
        setIsScrew(div_hinten);
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_federhauskloben_schraube_2,  -0.679806f, 0.05800426f, 60);
        setName(div_hinten, "hinten_federhauskloben_schraube_2");
        setIsScrew(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_skala, -0.2161277f, -0.55748916f, 60);
        setTargetAngle(div_hinten, 247.54166f);
        setName(div_hinten, "hinten_skala");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_skala_schraube_1, -0.43499994f, -0.5166666f, 70);
        setName(div_hinten, "hinten_skala_schraube_1");
        setIsScrew(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_skala_schraube_2, 0.011429042f, -0.61242247f, 70);
        setName(div_hinten, "hinten_skala_schraube_2");
        setIsScrew(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_unruh, -0.13159522f, -0.19551814f, 55);
        // Speed 360 with rotation angle 140 for the Unruh at position 38.
        setRotationSpeed(div_hinten, 360);
        setRotationAngle(div_hinten, 140);
        setName(div_hinten, "hinten_unruh");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_unruhspirale, -0.13092726f, -0.19775267f, 60);
        // The Unruhspirale sits almost on the Unruh point, about -0.131, -0.198.
        setTargetAngle(div_hinten, 91.420235f);
        setName(div_hinten, "hinten_unruhspirale");
        setRotationSpeed(div_hinten, 9999);
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_fassung_aufzugswelle, 0.4096279f, 0.11791408f, 80);
        setName(div_hinten, "hinten_fassung_aufzugswelle");
        setRotationSpeed(div_hinten, 5);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_unruhkloben, 0.1610126f, 0.21151015f, 80);
        // Target angle 0.76755816, near 0, which stays distinct from the -1 default.
        setTargetAngle(div_hinten, 0.76755816f);
        setName(div_hinten, "hinten_unruhkloben");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_unruhstein, -0.13319498f, -0.20108156f, 80);
        setName(div_hinten, "hinten_unruhstein");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_unruhstein_schraube_1, -0.092660934f, -0.14200918f, 80);
        setName(div_hinten, "hinten_unruhstein_schraube_1");
        setIsScrew(div_hinten);
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_unruhstein_schraube_2, -0.17301083f, -0.26335144f, 80);
        setName(div_hinten, "hinten_unruhstein_schraube_2");
        setIsScrew(div_hinten);
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_unruhkloben_schraube, 0.21593803f, 0.3849178f, 80);
        setName(div_hinten, "hinten_unruhkloben_schraube");
        setIsScrew(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_feinregulierung, -0.13491261f, -0.3799871f, 80);
        setTargetAngle(div_hinten, 358.11713f);
        setName(div_hinten, "hinten_feinregulierung");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_unruhfeder_stift, 0.026777625f, -0.35710865f, 80);
        setTargetAngle(div_hinten, 161.37825f);
        setName(div_hinten, "hinten_unruhfeder_stift");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_unruhfeder_kloben, 0.21594033f, -0.45957172f, 80);
        setTargetAngle(div_hinten, 142.31421f);
        setName(div_hinten, "hinten_unruhfeder_kloben");
        setHasInfo(div_hinten);
        div_hinten++;

        addDrawable(div_hinten,R.drawable.hinten_unruhfeder_kloben_schraube, 0.28186062f, -0.5253291f, 80);
        setName(div_hinten, "hinten_unruhfeder_kloben_schraube");
        // This is position 49, the last back slot.
        setIsScrew(div_hinten);
        div_hinten++;

        // -----------------------------------------------------------------------------------------
        settingBack = false;
        // div_hinten now stands at 50, equal to count_hinten, so the back arrays are full. From
        // here on every setter writes to the front arrays, and the front counter starts again at
        // 0.
        div_vorne = 0;

        // Federhaus
        addDrawable(div_vorne,R.drawable.vorne_federhaus, -0.3310534f, -0.28080714f, 30);
        // Front position 0. The front Federhaus is static, unlike its back twin.
        setName(div_vorne, "vorne_federhaus");
        setIsStatic(div_vorne);
        div_vorne++;
        // Schnecke
        addDrawable(div_vorne,R.drawable.vorne_schnecke, 0.27199513f, 0.023645312f, 30);
        setName(div_vorne, "vorne_schnecke");
        setTargetAngle(div_vorne, 0.91378784f);
        setIsStatic(div_vorne);
        div_vorne++;
        // Gesperrfeder
        addDrawable(div_vorne,R.drawable.vorne_gesperrfeder, 0.38787693f, 0.5708715f, 30);
        setName(div_vorne, "vorne_gesperrfeder");
        setIsStatic(div_vorne);
        div_vorne++;
        // Zahnrad hinten 2
        addDrawable(div_vorne,R.drawable.vorne_zahnrad_hinten_2, 0.1417458f, 0.15079093f, 30);
        setName(div_vorne, "vorne_zahnrad_hinten_2");
        // An explicit 0 target angle, distinct from the -1 that parts without setTargetAngle keep.
        setTargetAngle(div_vorne, 0);
        setIsStatic(div_vorne);
        div_vorne++;
        // Zahnrad hinten 1
        addDrawable(div_vorne,R.drawable.vorne_zahnrad_hinten_1, 0.2414152f, 0.2772872f, 30);
        setName(div_vorne, "vorne_zahnrad_hinten_1");
        setIsStatic(div_vorne);
        div_vorne++;

        // Gehäuse
        addDrawable(div_vorne,R.drawable.vorne_gehaeuse,0.43177342f, -0.017241389f, 0);
        // Front position 5 with stacking value 0, the lowest on the front.
        setName(div_vorne, "vorne_gehaeuse");
        setTargetAngle(div_vorne, 358.89655f);
        div_vorne++;

        // Zahnräder
        addDrawable(div_vorne,R.drawable.vorne_trieb, 0.007133737f, -0.009395392f, 20);
        setRotationSpeed(div_vorne, 12);
        setName(div_vorne, "vorne_trieb");
        setHasInfo(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_zahnrad_3, -0.33670866f, -0.28518358f, 20);
        setRotationSpeed(div_vorne, 9999);
        setName(div_vorne, "vorne_zahnrad_3");
        setHasInfo(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_zahnrad_2, 0.051393986f, -0.28518593f, 20);
        setName(div_vorne, "vorne_zahnrad_2");
        setHasInfo(div_vorne);
        // A speed of -1 for zahnrad_2 against 1 for zahnrad_1 at the next position.
        setRotationSpeed(div_vorne, -1);
        div_vorne++;

        addDrawable(div_vorne, R.drawable.vorne_zahnrad_1, -0.0007704841f, -0.0072584655f, 20);
        setName(div_vorne, "vorne_zahnrad_1");
        setHasInfo(div_vorne);
        setRotationSpeed(div_vorne, 1);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_gesperr, -0.3746997f, -0.4620471f, 30);
        setName(div_vorne, "vorne_gesperr");
        setTargetAngle(div_vorne, 148.13084f);
        setRotationSpeed(div_vorne, 9999);
        setHasInfo(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_gehaeuseoeffner, -0.007702917f, 0.7440705f, 20);
        setTargetAngle(div_vorne, 243.05536f);
        setName(div_vorne, "vorne_gehaeuseoeffner");
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_gehaeusefeder, 0.4747811f, 0.16557577f, 20);
        setTargetAngle(div_vorne, 214.79672f);
        setName(div_vorne, "vorne_gehaeusefeder");
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_gehaeusestift,0.041394085f, -0.9453201f, 30);
        setName(div_vorne, "vorne_gehaeusestift");
        setTargetAngle(div_vorne, 267.81668f);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_gehaeuse_stiftfassung,-0.009835839f, -0.94087195f, 50);
        // Position 14 is paired with the front Gehäuse at position 5 in the last gemeinsam row.
        setName(div_vorne, "vorne_gehaeuse_stiftfassung");
        setTargetAngle(div_vorne, 359.86523f);
        setIsStatic(div_vorne);
        div_vorne++;

        // Scharnier
        addDrawable(div_vorne,R.drawable.vorne_scharnier, -0.012499914f, -0.76321626f, 5);
        // The Scharnier has stacking value 5.
        setTargetAngle(div_vorne, 207.57536f);
        setName(div_vorne, "vorne_scharnier");
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_gesperrfeder_schraube, 0.4412532f, 0.59217024f, 50);
        setName(div_vorne, "vorne_gesperrfeder_schraube");
        setIsStatic(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_gehaeusefeder_schraube, 0.7315165f, 0.015281491f, 50);
        setName(div_vorne, "vorne_gehaeusefeder_schraube");
        setIsScrew(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_scharnier_schraube_1, 0.018851623f, -0.6271849f, 50);
        setName(div_vorne, "vorne_scharnier_schraube_1");
        setIsScrew(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_scharnier_schraube_2, -0.039772928f, -0.74022704f, 50);
        setName(div_vorne, "vorne_scharnier_schraube_2");
        setIsScrew(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_federhauskloben, 0.19407901f, 0.15449798f, 50);
        setTargetAngle(div_vorne, 87.43167f);
        setName(div_vorne, "vorne_federhauskloben");
        setHasInfo(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_gesperr_schraube, -0.31078184f, -0.55861026f, 50);
        setName(div_vorne, "vorne_gesperr_schraube");
        setIsScrew(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_gehaeuseoeffner_schraube, -0.003215015f, 0.65747106f, 50);
        setName(div_vorne, "vorne_gehaeuseoeffner_schraube");
        setIsScrew(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_federhauskloben_schraube_1, 0.4600033f, 0.008330166f, 50);
        setName(div_vorne, "vorne_federhauskloben_schraube_1");
        setRotationSpeed(div_vorne, 1);
        setIsScrew(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_federhauskloben_schraube_2, -0.107897125f, 0.47305095f, 50);
        setName(div_vorne, "vorne_federhauskloben_schraube_2");
        setRotationSpeed(div_vorne, 1);
        setIsScrew(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_zifferblatt, -0.0036191745f, -0.02249986f, 95);
        // Position 25 with stacking value 95, the highest on the front.
        setName(div_vorne, "vorne_zifferblatt");
        setTargetAngle(div_vorne, 358.99997f);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_sekundenzeiger, -0.0025232136f, 0.45781946f, 20);
        setName(div_vorne, "vorne_sekundenzeiger");
        // The Sekundenzeiger gets speed 60, the Minutenzeiger 12 and the Stundenzeiger 1.
        setRotationSpeed(div_vorne, 60);
        setHasInfo(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_stundenzeiger, -0.0059112906f, -0.013793096f, 20);
        setName(div_vorne, "vorne_stundenzeiger");
        setRotationSpeed(div_vorne, 1);
        setHasInfo(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_minutenzeiger, 0.0011757016f, -0.015833497f, 20);
        setName(div_vorne, "vorne_minutenzeiger");
        setRotationSpeed(div_vorne, 12);
        setHasInfo(div_vorne);
        div_vorne++;

        addDrawable(div_vorne,R.drawable.vorne_glasring, -0.017734013f, -0.008003099f, 30);
        setName(div_vorne, "vorne_glasring");
        setTargetAngle(div_vorne, 0.09855729f);
        // div_vorne reaches 30, equal to count_vorne, so the front arrays are full too.
        div_vorne++;


        // ---------------------------------------------------------------------------
        // Gemeinsamkeiten initialisieren

        int xx = 0;
        // Each row pairs a back position in column 0 with a front position in column 1. This must
        // run after both sides are added, because findElement scans the filled element arrays. Row
        // 0 becomes {8, 11}: hinten_gehaeuseoeffner at back position 8 and vorne_gehaeuseoeffner
        // at front position 11.
        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_gehaeuseoeffner);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_gehaeuseoeffner);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_scharnier);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_scharnier);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_raederkloben);
        // Here the back Räderkloben at position 0 pairs with the front Federhauskloben at position
        // 20, so the partner of an element need not share its name.
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_federhauskloben);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_raederkloben_schraube_1);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_federhauskloben_schraube_2);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_raederkloben_schraube_2);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_federhauskloben_schraube_1);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_scharnier_schraube_1);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_scharnier_schraube_1);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_scharnier_schraube_2);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_scharnier_schraube_2);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_gehaeuseoeffner_schraube);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_gehaeuseoeffner_schraube);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_gesperr_schraube);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_gesperr_schraube);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_federhaus);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_federhaus);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_zahnrad_1);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_zahnrad_hinten_1);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_schnecke);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_schnecke);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_zahnrad_2);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_zahnrad_hinten_2);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_gesperrfeder);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_gesperrfeder);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_gesperrfeder_schraube);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_gesperrfeder_schraube);
        xx++;

        gemeinsam[xx][0] = findElement(true, R.drawable.hinten_gehaeusefeder_schraube);
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_gehaeusefeder_schraube);
        xx++;

        // Unlike the other rows, both columns here are looked up on the front, giving {5, 14}.
        gemeinsam[xx][0] = findElement(false, R.drawable.vorne_gehaeuse);
        // Row 16 is the seventeenth and last row, so no xx++ follows; another pair would need
        // gemeinsam to be larger than 17.
        gemeinsam[xx][1] = findElement(false, R.drawable.vorne_gehaeuse_stiftfassung);

        // ---------------------------------------------------------------------------
        // Abhängigkeiten initialisieren

        // Rückseite Unruh und Feder
        settingBack = true;
        // settingBack was left false by the front parts and is set back to true just above,
        // because the helpers resolve both source and destinations on the side it names. Row 41
        // (hinten_unruhkloben) becomes {45}, the position of hinten_unruhkloben_schraube.
        addElementIsLockedBy(R.drawable.hinten_unruhkloben,new int[]{R.drawable.hinten_unruhkloben_schraube});
        addElementMustBeBefore(R.drawable.hinten_unruhkloben,new int[]{R.drawable.hinten_unruhkloben_schraube});

        // Most back wheels get platine_1, position 25, as both locker and must-be-before target;
        // the Anker row at 16 becomes {25}.
        addElementIsLockedBy(R.drawable.hinten_anker,new int[]{R.drawable.hinten_platine_1});
        addElementMustBeBefore(R.drawable.hinten_anker,new int[]{R.drawable.hinten_platine_1});

        addElementIsLockedBy(R.drawable.hinten_ankerrad,new int[]{R.drawable.hinten_platine_1});
        addElementMustBeBefore(R.drawable.hinten_ankerrad,new int[]{R.drawable.hinten_platine_1});

        addElementIsLockedBy(R.drawable.hinten_zahnrad_1,new int[]{R.drawable.hinten_platine_1});
        addElementMustBeBefore(R.drawable.hinten_zahnrad_1,new int[]{R.drawable.hinten_platine_1});

        addElementIsLockedBy(R.drawable.hinten_zahnrad_2,new int[]{R.drawable.hinten_platine_1});
        addElementMustBeBefore(R.drawable.hinten_zahnrad_2,new int[]{R.drawable.hinten_platine_1});

        addElementIsLockedBy(R.drawable.hinten_zahnrad_3,new int[]{R.drawable.hinten_platine_1});
        addElementMustBeBefore(R.drawable.hinten_zahnrad_3,new int[]{R.drawable.hinten_platine_1});

        addElementIsLockedBy(R.drawable.hinten_schnecke,new int[]{R.drawable.hinten_platine_1});
        addElementMustBeBefore(R.drawable.hinten_schnecke,new int[]{R.drawable.hinten_platine_1});

        addElementIsLockedBy(R.drawable.hinten_gesperr,new int[]{R.drawable.hinten_platine_1});
        // Only the Gesperr gets a locked-by row here; Gesperrfeder and its screw only get
        // must-be-before rows.
        addElementMustBeBefore(R.drawable.hinten_gesperrfeder,new int[]{R.drawable.hinten_platine_1});
        addElementMustBeBefore(R.drawable.hinten_gesperrfeder_schraube,new int[]{R.drawable.hinten_platine_1});

        addElementMustBeBefore(R.drawable.hinten_kette,new int[]{R.drawable.hinten_platine_1});
        // Cannot-be-before rows for Skala, its screws and the Unruhkloben parts all point at
        // position 25.
        addElementCannotBeBefore(R.drawable.hinten_skala,new int[]{R.drawable.hinten_platine_1});
        addElementCannotBeBefore(R.drawable.hinten_skala_schraube_1,new int[]{R.drawable.hinten_platine_1});
        addElementCannotBeBefore(R.drawable.hinten_skala_schraube_2,new int[]{R.drawable.hinten_platine_1});

        addElementCannotBeBefore(R.drawable.hinten_unruhkloben,new int[]{R.drawable.hinten_platine_1});
        addElementCannotBeBefore(R.drawable.hinten_unruhkloben_schraube,new int[]{R.drawable.hinten_platine_1});

        addElementIsLockedBy(R.drawable.hinten_zahnrad_2,new int[]{R.drawable.hinten_schnecke});
        addElementMustBeBefore(R.drawable.hinten_zahnrad_2,new int[]{R.drawable.hinten_schnecke});

        addElementIsLockedBy(R.drawable.hinten_zahnrad_1,new int[]{R.drawable.hinten_schnecke});
        addElementMustBeBefore(R.drawable.hinten_zahnrad_1,new int[]{R.drawable.hinten_schnecke});

        addElementIsLockedBy(R.drawable.hinten_zahnrad_1,new int[]{R.drawable.hinten_zahnrad_2});
        addElementMustBeBefore(R.drawable.hinten_zahnrad_1,new int[]{R.drawable.hinten_zahnrad_2});

        // Two lockers at once: row 19 (hinten_federhaus) becomes {21, 25}, the Kette and
        // platine_1.
        addElementIsLockedBy(R.drawable.hinten_federhaus,new int[]{R.drawable.hinten_kette, R.drawable.hinten_platine_1});
        addElementMustBeBefore(R.drawable.hinten_federhaus,new int[]{R.drawable.hinten_kette, R.drawable.hinten_platine_1});

        addElementIsLockedBy(R.drawable.hinten_schnecke,new int[]{R.drawable.hinten_kette, R.drawable.hinten_platine_1});
        addElementMustBeBefore(R.drawable.hinten_schnecke,new int[]{R.drawable.hinten_kette, R.drawable.hinten_platine_1});

        // The list order is kept as given, so row 25 becomes {26, 27, 28, 40, 38}: the three
        // Stifte, the Fassung and the Unruh.
        addElementIsLockedBy(R.drawable.hinten_platine_1,new int[]{R.drawable.hinten_platinen_stift_1,
                        R.drawable.hinten_platinen_stift_2,
                        R.drawable.hinten_platinen_stift_3,
                        R.drawable.hinten_fassung_aufzugswelle,
                        R.drawable.hinten_unruh});
        addElementMustBeBefore(R.drawable.hinten_platine_1,new int[]{R.drawable.hinten_platinen_stift_1,
                        R.drawable.hinten_platinen_stift_2,
                        R.drawable.hinten_platinen_stift_3,
                        R.drawable.hinten_fassung_aufzugswelle,
                        R.drawable.hinten_unruh});

        addElementIsLockedBy(R.drawable.hinten_gesperrfeder,new int[]{R.drawable.hinten_gesperrfeder_schraube});
        addElementMustBeBefore(R.drawable.hinten_gesperrfeder,new int[]{R.drawable.hinten_gesperrfeder_schraube});

        // Row 38 (hinten_unruh) becomes {41, 39, 48}.
        addElementIsLockedBy(R.drawable.hinten_unruh,new int[]{R.drawable.hinten_unruhkloben, R.drawable.hinten_unruhspirale, R.drawable.hinten_unruhfeder_kloben});
        addElementMustBeBefore(R.drawable.hinten_unruh,new int[]{R.drawable.hinten_unruhkloben, R.drawable.hinten_unruhspirale, R.drawable.hinten_unruhfeder_kloben});

        addElementIsLockedBy(R.drawable.hinten_unruhspirale,new int[]{R.drawable.hinten_unruhfeder_stift, R.drawable.hinten_unruhkloben});
        addElementMustBeBefore(R.drawable.hinten_unruhspirale,new int[]{R.drawable.hinten_unruhfeder_stift, R.drawable.hinten_unruhkloben});
        // The Unruhspirale at 39 gets a cannot-be-before row {38} in addition to its locked-by and
        // must-be-before rows.
        addElementCannotBeBefore(R.drawable.hinten_unruhspirale,new int[]{R.drawable.hinten_unruh});

        addElementMustBeBefore(R.drawable.hinten_unruhfeder_kloben,new int[]{R.drawable.hinten_unruhfeder_kloben_schraube});
        // The must-be-before row is set before the locked-by row here, and the two lists differ:
        // {49} against {49, 47}.
        addElementIsLockedBy(R.drawable.hinten_unruhfeder_kloben,new int[]{R.drawable.hinten_unruhfeder_kloben_schraube, R.drawable.hinten_unruhfeder_stift});

        // Skala mit Lockern gehen in Must be before
        addElementIsLockedBy(R.drawable.hinten_skala,new int[]{R.drawable.hinten_skala_schraube_1,R.drawable.hinten_skala_schraube_2});
        addElementMustBeBefore(R.drawable.hinten_skala,new int[]{R.drawable.hinten_skala_schraube_1,R.drawable.hinten_skala_schraube_2});

        // The Unruhstein and its two screws each get the cannot-be-before row {41}.
        addElementCannotBeBefore(R.drawable.hinten_unruhstein,new int[]{R.drawable.hinten_unruhkloben});
        addElementCannotBeBefore(R.drawable.hinten_unruhstein_schraube_1,new int[]{R.drawable.hinten_unruhkloben});
        addElementCannotBeBefore(R.drawable.hinten_unruhstein_schraube_2,new int[]{R.drawable.hinten_unruhkloben});

        addElementIsLockedBy(R.drawable.hinten_unruhstein,new int[]{R.drawable.hinten_unruhstein_schraube_1, R.drawable.hinten_unruhstein_schraube_2});
        addElementMustBeBefore(R.drawable.hinten_unruhstein,new int[]{R.drawable.hinten_unruhstein_schraube_1, R.drawable.hinten_unruhstein_schraube_2});

        addElementCannotBeBefore(R.drawable.hinten_unruhfeder_stift,new int[]{R.drawable.hinten_unruhfeder_kloben});

        addElementIsLockedBy(R.drawable.hinten_federhauskloben,new int[]{R.drawable.hinten_federhauskloben_schraube_1, R.drawable.hinten_federhauskloben_schraube_2});
        addElementMustBeBefore(R.drawable.hinten_federhauskloben,new int[]{R.drawable.hinten_federhauskloben_schraube_1, R.drawable.hinten_federhauskloben_schraube_2});

        addElementIsLockedBy(R.drawable.hinten_federhaus,new int[]{R.drawable.hinten_federhauskloben});
        addElementMustBeBefore(R.drawable.hinten_federhaus,new int[]{R.drawable.hinten_federhauskloben});

        // Vorderseite Federstift und gehäuse
        settingBack = false;
        // From here on every reference is resolved on the front, so the rows hold front positions;
        // the front Gehäusefeder at 12 gets {17}.
        addElementIsLockedBy(R.drawable.vorne_gehaeusefeder,new int[]{R.drawable.vorne_gehaeusefeder_schraube});

        addElementMustBeBefore(R.drawable.vorne_gehaeusefeder_schraube,new int[]{R.drawable.vorne_gehaeusefeder_schraube, R.drawable.vorne_zifferblatt});
        addElementMustBeBefore(R.drawable.vorne_gehaeusefeder,new int[]{R.drawable.vorne_gehaeusefeder_schraube, R.drawable.vorne_zifferblatt});

        // Several front parts list the Zifferblatt at position 25 as a must-be-before target along
        // with their own screws.
        addElementMustBeBefore(R.drawable.vorne_federhauskloben,new int[]{R.drawable.vorne_federhauskloben_schraube_1, R.drawable.vorne_federhauskloben_schraube_2, R.drawable.vorne_zifferblatt});
        addElementMustBeBefore(R.drawable.vorne_federhauskloben_schraube_1,new int[]{R.drawable.vorne_zifferblatt});
        addElementMustBeBefore(R.drawable.vorne_federhauskloben_schraube_2,new int[]{R.drawable.vorne_zifferblatt});
        addElementIsLockedBy(R.drawable.vorne_federhauskloben, new int[]{R.drawable.vorne_federhauskloben_schraube_1,R.drawable.vorne_federhauskloben_schraube_2});

        addElementIsLockedBy(R.drawable.vorne_gehaeuseoeffner,new int[]{R.drawable.vorne_gehaeuseoeffner_schraube});
        addElementMustBeBefore(R.drawable.vorne_gehaeuseoeffner,new int[]{R.drawable.vorne_gehaeuseoeffner_schraube, R.drawable.vorne_zifferblatt});
        addElementMustBeBefore(R.drawable.vorne_gehaeuseoeffner_schraube, new int[]{R.drawable.vorne_zifferblatt});

        addElementIsLockedBy(R.drawable.vorne_scharnier,new int[]{R.drawable.vorne_scharnier_schraube_1, R.drawable.vorne_scharnier_schraube_2});
        addElementMustBeBefore(R.drawable.vorne_scharnier,new int[]{R.drawable.vorne_scharnier_schraube_1, R.drawable.vorne_scharnier_schraube_2, R.drawable.vorne_zifferblatt});

        addElementMustBeBefore(R.drawable.vorne_zahnrad_3,new int[]{R.drawable.vorne_zifferblatt});

        // Row 9 (vorne_zahnrad_1) becomes {27, 25}, the Stundenzeiger and the Zifferblatt.
        addElementIsLockedBy(R.drawable.vorne_zahnrad_1,new int[]{R.drawable.vorne_stundenzeiger, R.drawable.vorne_zifferblatt});

        addElementIsLockedBy(R.drawable.vorne_gesperr,new int[]{R.drawable.vorne_gesperr_schraube});
        addElementMustBeBefore(R.drawable.vorne_gesperr,new int[]{R.drawable.vorne_gesperr_schraube, R.drawable.vorne_zifferblatt});
        addElementMustBeBefore(R.drawable.vorne_gesperr_schraube,new int[]{R.drawable.vorne_zifferblatt});

        addElementMustBeBefore(R.drawable.vorne_zahnrad_2,new int[]{R.drawable.vorne_zifferblatt, R.drawable.vorne_zahnrad_1});

        addElementMustBeBefore(R.drawable.vorne_scharnier_schraube_1,new int[]{R.drawable.vorne_zifferblatt});
        addElementMustBeBefore(R.drawable.vorne_scharnier_schraube_2,new int[]{R.drawable.vorne_zifferblatt});

        addElementIsLockedBy(R.drawable.vorne_zahnrad_2,new int[]{R.drawable.vorne_zahnrad_1});

        addElementIsLockedBy(R.drawable.vorne_stundenzeiger,new int[]{R.drawable.vorne_minutenzeiger});
        addElementMustBeBefore(R.drawable.vorne_stundenzeiger,new int[]{R.drawable.vorne_minutenzeiger});
        addElementMustBeBefore(R.drawable.vorne_trieb,new int[]{R.drawable.vorne_minutenzeiger, R.drawable.vorne_zahnrad_1});
        // Front cannot-be-before rows: Minutenzeiger {6} and, on the next line, Stundenzeiger {9}.
        addElementCannotBeBefore(R.drawable.vorne_minutenzeiger,new int[]{R.drawable.vorne_trieb});
        addElementCannotBeBefore(R.drawable.vorne_stundenzeiger,new int[]{R.drawable.vorne_zahnrad_1});

        // Row 25 (vorne_zifferblatt) becomes {28, 27, 26} for the three Zeiger.
        addElementIsLockedBy(R.drawable.vorne_zifferblatt,new int[]{R.drawable.vorne_minutenzeiger,R.drawable.vorne_stundenzeiger,R.drawable.vorne_sekundenzeiger});
        addElementMustBeBefore(R.drawable.vorne_zifferblatt,new int[]{R.drawable.vorne_minutenzeiger,R.drawable.vorne_stundenzeiger,R.drawable.vorne_sekundenzeiger});

        addElementIsLockedBy(R.drawable.vorne_gehaeuse,new int[]{R.drawable.vorne_gehaeusestift});
        addElementMustBeBefore(R.drawable.vorne_gehaeuse,new int[]{R.drawable.vorne_gehaeusestift});
        // The last dependency: the Gehäusestift at 13 cannot be before the Scharnier at 15.
        addElementCannotBeBefore(R.drawable.vorne_gehaeusestift,new int[]{R.drawable.vorne_scharnier});
    }

    // Fügt unter einer bestehenden ElementReferenz die Abhängigkeiten hinzu
    private void addElementIsLockedBy(int sourceElementRefernce, int[] destinationElementReference) {
        // Builds the locked-by row for one element: every destination drawable is turned into a
        // position on the side named by settingBack, and the result becomes the source's row.
        int j;
        int k;

        // Target, das in das Array abgelegt wird
        int[] target = new int[destinationElementReference.length];

        // An unknown destination reference is stored as -1 without any error.
        for (j = 0; j < destinationElementReference.length; j++) {
            k = findElement(settingBack, destinationElementReference[j]);
            target[j] = k;
        }

        // The source is looked up on the same side. If it is missing, j is -1 and the assignment
        // throws ArrayIndexOutOfBoundsException. Assigning puts a new array in place of the whole
        // row, so when one source gets two calls, only the later list stays.
        if (settingBack) {
            j = findElement(settingBack, sourceElementRefernce);
            element_is_locked_by_back[j] = target;
        } else {
            j = findElement(settingBack, sourceElementRefernce);
            element_is_locked_by_front[j] = target;
        }
    }

    // Fügt unter einer bestehenden ElementReferenz die must_be_befores hinzu
    private void addElementMustBeBefore(int sourceElementRefernce, int[] destinationElementReference) {
        // Same conversion as addElementIsLockedBy, but the resulting row goes into the
        // must-be-before table of the current side.
        int j;
        int k;

        // Target, das in das Array abgelegt wird
        int[] target = new int[destinationElementReference.length];

        // Destinations resolve on the side named by settingBack, with -1 for a reference that is
        // not found.
        for (j = 0; j < destinationElementReference.length; j++) {
            k = findElement(settingBack, destinationElementReference[j]);
            target[j] = k;
        }

        // Assigning puts the new row in place of any earlier one for this source, and a missing
        // source makes j -1 and throws.
        if (settingBack) {
            j = findElement(settingBack, sourceElementRefernce);
            element_must_be_before_back[j] = target;
        } else {
            j = findElement(settingBack, sourceElementRefernce);
            element_must_be_before_front[j] = target;
        }
    }

    // Fügt unter einer bestehenden ElementReferenz die cannot_be before
    private void addElementCannotBeBefore(int sourceElementRefernce, int[] destinationElementReference) {
        // Same conversion again, writing to the cannot-be-before tables, whose rows are otherwise
        // null.
        int j;
        int k;

        // Target, das in das Array abgelegt wird
        int[] target = new int[destinationElementReference.length];

        // Each destination becomes a same-side position, or -1 when it is not found.
        for (j = 0; j < destinationElementReference.length; j++) {
            k = findElement(settingBack, destinationElementReference[j]);
            target[j] = k;
        }

        // A second call for the same source puts its list in place of the first; a missing source
        // throws on the -1 index.
        if (settingBack) {
            j = findElement(settingBack, sourceElementRefernce);
            element_cannot_be_before_back[j] = target;
        } else {
            j = findElement(settingBack, sourceElementRefernce);
            element_cannot_be_before_front[j] = target;
        }
    }


    /**
     * Liefert die Array-Position eines Drawables zurück, das durch seine Referenz identifiziert werden soll.
     *
     * @param back     true für die Rückseite, false für die Vorderseite
     * @param drawable Referenz auf das Bild
     * @return Wird -1 ausgegeben, dann ist das Bild nicht vorhanden
     */
    public static int findElement(boolean back, int drawable) {
        // A linear scan from position 0 that returns the first matching slot. findElement(false,
        // R.drawable.vorne_zifferblatt) returns 25. Before any Elements has been constructed the
        // arrays are null and the scan throws NullPointerException. A reference of 0 would match
        // any slot still holding the 0 fill.
        int j;
        if (back) {
            for (j = 0; j < elements_back.length; j++)
                if (elements_back[j] == drawable) return j;
        } else {
            for (j = 0; j < elements_front.length; j++)
                if (elements_front[j] == drawable) return j;
        }
        return -1;
    }

    /**
     * Fügt ein Element mit der Stack Order 100 hinzu.
     */
    private void addDrawable(Integer elementPosition, int elementReference, float x, float y){
        // Delegates with stacking value 100, higher than every value addElements passes (at most
        // 95).
        addDrawable(elementPosition, elementReference, x, y, 100);
    }


    /**
     * Stores the reference, target point and stacking value at the given position and sets its
     * drawing order to the position itself. elementPosition is unboxed for indexing, so a null
     * Integer would throw NullPointerException, and a position at or beyond the side's count
     * throws ArrayIndexOutOfBoundsException.
     */
    private void addDrawable(Integer elementPosition, int elementReference, float x, float y, int stack_order) {
        if (settingBack) {
            elements_back[elementPosition] = elementReference;
            target_points_back[elementPosition][0] = x;
            target_points_back[elementPosition][1] = y;
            // The identity drawing order is written here, so a later setDrawingOrder for the same
            // position must come after this call.
            drawing_order_back[elementPosition] = elementPosition;
            stack_order_back[elementPosition] = stack_order;
        } else {
            elements_front[elementPosition] = elementReference;
            target_points_front[elementPosition][0] = x;
            target_points_front[elementPosition][1] = y;
            drawing_order_front[elementPosition] = elementPosition;
            stack_order_front[elementPosition] = stack_order;
        }
    }
    /**
     * Overwrites the {x, y} pair that addDrawable stored, leaving the reference, order and
     * stacking value untouched.
     */
    private void setTargetPoints(int elementPosition, float x, float y) {
        if (settingBack) {
            target_points_back[elementPosition][0] = x;
            target_points_back[elementPosition][1] = y;
        } else {
            target_points_front[elementPosition][0] = x;
            target_points_front[elementPosition][1] = y;
        }
    }

    /**
     * Like every setter below, it writes to the side named by settingBack, so the flag must
     * already match the side that position belongs to.
     */
    private void setName(int elementPosition, String name) {
        if (settingBack) names_back[elementPosition] = name;
        else names_front[elementPosition] = name;
    }

    /**
     * Puts the given angle in place of the -1 default for this position.
     */
    private void setTargetAngle(int elementPosition, float angle) {
        if (settingBack) {
            target_angles_back[elementPosition] = angle;
        } else {
            target_angles_front[elementPosition] = angle;
        }
    }

    // Die Schrittweite
    private void setTargetAngleStep(int elementPosition, float angle) {
        // Writes the step value that otherwise stays at -1.
        if (settingBack) {
            target_angles_step_back[elementPosition] = angle;
        } else {
            target_angles_step_front[elementPosition] = angle;
        }
    }

    /**
     * Can only set the flag to true; nothing in this class resets it.
     */
    private void setIsScrew(int elementPosition) {
        if (settingBack) can_screw_back[elementPosition] = true;
        else can_screw_front[elementPosition] = true;
    }

    private void setHasInfo(int elementPosition) {
        if (settingBack) has_info_back[elementPosition] = true;
        else has_info_front[elementPosition] = true;
    }

    private void setAngleMustBeOk(int elementPosition) {
        if (settingBack) angle_must_be_ok_back[elementPosition] = true;
        else angle_must_be_ok_front[elementPosition] = true;
    }

    /**
     * Marks the position static on the current side; the flag is never cleared again.
     */
    private void setIsStatic(int elementPosition) {
        if (settingBack) is_static_back[elementPosition] = true;
        else is_static_front[elementPosition] = true;
    }

    /**
     * Puts a custom value in place of the identity order that addDrawable wrote for this position.
     */
    private void setDrawingOrder(int elementPosition, int order) {
        if (settingBack) drawing_order_back[elementPosition] = order;
        else drawing_order_front[elementPosition] = order;
    }

    /**
     * Accepts any signed speed; values are stored unchanged.
     */
    private void setRotationSpeed(int elementPosition, int speed) {
        if (settingBack) rotation_speed_back[elementPosition] = speed;
        else rotation_speed_front[elementPosition] = speed;
    }

    private void setRotationAngle(int elementPosition, int angle) {
        if (settingBack) rotation_angle_back[elementPosition] = angle;
        else rotation_angle_front[elementPosition] = angle;
    }

    /**
     * Changes the stacking value after addDrawable has set it.
     */
    private void setStackOrder(int elementPosition, int stack) {
        if (settingBack) stack_order_back[elementPosition] = stack;
        else stack_order_front[elementPosition] = stack;
    }

    /**
     * Returns the live 17×2 pair table, so changes made by a caller are seen by every other user.
     */
    public static int[][] getGemeinsam() { return gemeinsam; }

    /**
     * Ermittelt aus einem vereinten Element das andere
     */
    public static int getGemeinsamesElement(boolean back, int re) {
        // Looks for re in the back column when back is true and returns the front partner, or the
        // other way round. It returns the first matching row and -1 when there is none.
        // getGemeinsamesElement(true, 8) returns 11, and getGemeinsamesElement(false, 11) returns
        // 8.
        int n;
        if (back) {
            for (n = 0; n < gemeinsam.length; n++)
                if (gemeinsam[n][0] == re) return gemeinsam[n][1];
        } else {
            for (n = 0; n < gemeinsam.length; n++)
                if (gemeinsam[n][1] == re) return gemeinsam[n][0];
        }
        return -1;
    }

    /**
     * Like every getter below, this returns the static array itself, not a copy, and null before
     * the first constructor call.
     */
    public static int[] getElements_back() {
        return elements_back;
    }

    public static String[] getNames_back() {
        return names_back;
    }

    /**
     * Starts as 0, 1, ... 49 unless setDrawingOrder changed an entry.
     */
    public static int[] getDrawing_order_back() {
        return drawing_order_back;
    }

    public static boolean[] getIs_visible_back() {
        return is_visible_back;
    }

    public static boolean[] getScrew_locked_back() {
        return screw_locked_back;
    }

    public static boolean[] getCan_screw_back() {
        return can_screw_back;
    }

    public static boolean[] getAngleMustBeOk_back() {
        return angle_must_be_ok_back;
    }

    public static boolean[] getHasInfo_back() {
        return has_info_back;
    }

    public static boolean[] getIsStatic_back() {
        return is_static_back;
    }

    public static int[] getRotation_speed_back() {
        return rotation_speed_back;
    }

    /**
     * Rows hold back positions; elements without a locked-by call have an empty row.
     */
    public static int[][] getElement_is_locked_by_back() {
        return element_is_locked_by_back;
    }

    public static int[][] getElement_must_be_before_back() {
        return element_must_be_before_back;
    }

    /**
     * Rows not set by addElementCannotBeBefore are null here, unlike the other two dependency
     * tables.
     */
    public static int[][] getElement_cannot_be_before_back() {
        return element_cannot_be_before_back;
    }

    public static int[] getStack_order_back() {
        return stack_order_back;
    }

    public static int[] getRotation_angle_back() {
        return rotation_angle_back;
    }

    /**
     * Each entry is a two-element {x, y} array.
     */
    public static float[][] getTarget_points_back() {
        return target_points_back;
    }

    public static float[][] getStart_points_back() {
        return start_points_back;
    }

    public static float[][] getActual_points_back() {
        return actual_points_back;
    }

    /**
     * All zeros after construction; only callers holding this array change it.
     */
    public static float[] getActual_angles_back() {
        return actual_angles_back;
    }

    public static float[] getStart_angles_back() {
        return start_angles_back;
    }

    public static long[] getElement_lost_back() {
        return element_lost_back;
    }

    /**
     * Entries are -1 where no target angle was set.
     */
    public static float[] getTarget_angles_back() {
        return target_angles_back;
    }

    public static float[] getTarget_angles_steps_back() {
        return target_angles_step_back;
    }

    /**
     * Front positions 0 to 29, all filled by addElements.
     */
    public static int[] getElements_front() {
        return elements_front;
    }

    public static String[] getNames_front() {
        return names_front;
    }

    public static int[] getDrawing_order_front() {
        return drawing_order_front;
    }

    public static boolean[] getIs_visible_front() {
        return is_visible_front;
    }

    public static boolean[] getScrew_locked_front() {
        return screw_locked_front;
    }

    public static boolean[] getCan_screw_front() {
        return can_screw_front;
    }

    public static boolean[] getAngleMustBeOk_front() {
        return angle_must_be_ok_front;
    }

    public static boolean[] getHasInfo_front() {
        return has_info_front;
    }

    public static boolean[] getIsStatic_front() {
        return is_static_front;
    }

    public static int[] getRotation_speed_front() {
        return rotation_speed_front;
    }

    /**
     * Rows hold front positions; a row is empty when no locked-by call was made for that element.
     */
    public static int[][] getElement_is_locked_by_front() {
        return element_is_locked_by_front;
    }

    public static int[][] getElement_must_be_before_front() {
        return element_must_be_before_front;
    }

    /**
     * As on the back, unset rows are null.
     */
    public static int[][] getElement_cannot_be_before_front() {
        return element_cannot_be_before_front;
    }

    public static int[] getStack_order_front() {
        return stack_order_front;
    }

    public static int[] getRotation_angle_front() {
        return rotation_angle_front;
    }

    public static float[][] getTarget_points_front() {
        return target_points_front;
    }

    public static float[][] getStart_points_front() {
        return start_points_front;
    }

    public static float[][] getActual_points_front() {
        return actual_points_front;
    }

    public static float[] getActual_angles_front() {
        return actual_angles_front;
    }

    public static float[] getStart_angles_front() {
        return start_angles_front;
    }

    public static long[] getElement_lost_front() {
        return element_lost_front;
    }

    public static float[] getTarget_angles_front() {
        return target_angles_front;
    }

    /**
     * All -1 after construction unless setTargetAngleStep changed an entry.
     */
    public static float[] getTarget_angles_steps_front() {
        return target_angles_step_front;
    }
}
