/*
 * Getter and setter for a boolean marked flag carried by a chest render state.
 */
package sydebex;

public interface MarkedChestRenderState {
    void shulkerverifier$setMarked(boolean marked);

    boolean shulkerverifier$isMarked();
}
