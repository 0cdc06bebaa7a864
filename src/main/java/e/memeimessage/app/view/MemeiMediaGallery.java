/*
 * Horizontal photo picker built on a two-row grid RecyclerView. initPhotoGallery must be called
 * before reloadPhotos, deselectAll or deselectImage, because those forward to the adapter it
 * creates.
 */
package e.memeimessage.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.PhotoGalleryAdapter;

public class MemeiMediaGallery extends LinearLayout {

    private PhotoGalleryAdapter photoGalleryAdapter;
    private RecyclerView galleryRecycler;


    /**
     * Kept for initPhotoGallery, which builds the adapter after construction.
     */
    private Context context;

    public MemeiMediaGallery(Context context) {
        super(context);
        init(context, null);
    }

    public MemeiMediaGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public MemeiMediaGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        inflate(context, R.layout.component_memei_gallery, this);

        initComponent(context);
    }

    private void initComponent(Context context) {
        galleryRecycler = findViewById(R.id.media_gallery_recylcerview);
    }

    public void initPhotoGallery(PhotoGalleryAdapter.PhotoSelections selections){
        photoGalleryAdapter = new PhotoGalleryAdapter(context, selections);
        galleryRecycler.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false));
        galleryRecycler.setAdapter(photoGalleryAdapter);

        int count = photoGalleryAdapter.getItemCount();
        // The item count is rounded down to an even number and halved to get the column count, and
        // each column gets 275 pixels. For example, 7 items become 6, which gives 3 columns and a
        // width of 825.
        count+=(count%2 == 1 ? -1 : 0);
        int width = count/2*275;
        // The width is set once here from the item count at this moment, and the height fills the
        // parent.
        galleryRecycler.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
    }

    public void reloadPhotos(){
        photoGalleryAdapter.reloadPhotos();
    }

    public void deselectAll(){
        photoGalleryAdapter.deselectAll();
    }

    public void deselectImage(int position){
        photoGalleryAdapter.deselectImage(position);
    }

}
