package res;

/** Resource ids of one kind, each the aapt R field it names. */
public final class AnimationIds {
    public static final int imageIn = R.anim.imagein;

    private AnimationIds() {
    }
}
