/*
 * Holds one playlist entry: an untyped data object, a name, and a label that the constructor
 * leaves null.
 */
package app.player;

public class MediaItem {

    /**
     * 媒体内的标签
     */
    public String label;

    public Object data;

    public String name;


    public MediaItem(Object data,String name){
        this.data = data;
        this.name = name;
    }
}
