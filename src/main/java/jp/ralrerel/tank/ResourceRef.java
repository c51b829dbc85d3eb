/*
 * Holds one resource id, set by ImageLoader.getResourceRef and read back later.
 */
package jp.ralrerel.tank;

class ResourceRef {
    int resourceId;

    public void clear() {
    }

    public int getResourceId() {
        return this.resourceId;
    }

    public void setResourceId(int id) {
        this.resourceId = id;
    }
}
