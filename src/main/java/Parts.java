public final class Parts {

    // By part id: the index of its icon in Game.resources. Towers use parts 2-4 and 11-13.
    public static final int resourceIndex[] = { 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 3, 4, 5 };
}
