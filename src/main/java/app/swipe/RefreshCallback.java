package app.swipe;

/**
 * What a SwipeRefreshLayout tells of a refresh. SwipeRefreshAnimationListener reloads through the
 * owner of the MainActivity holder that stands here, so the type has no method of its own.
 */
public interface RefreshCallback {
}
