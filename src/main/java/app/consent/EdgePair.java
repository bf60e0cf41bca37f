package app.consent;

/**
 * Convenience wrapper for an edge pair.
 */
public final class EdgePair {

    /**
     * Mutable on purpose: ResizeHandler reassigns both on every update to choose which edge moves
     * first.
     */
    public Edge first, second;

    public EdgePair(Edge first, Edge second) {
        this.first = first;
        this.second = second;
    }
}
