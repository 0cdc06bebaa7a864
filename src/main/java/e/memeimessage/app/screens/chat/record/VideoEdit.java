/*
 * Lets the user name an existing recording and pick a category and a description for it. It then
 * stores those choices by renaming the video file to "title_categoryIndex_description.mp4" in the
 * external recording directory. For an "update" origin, the current file name is parsed back into
 * the title field, the category spinner and the description field. After a rename succeeds, a
 * delayed task records the new name against the upload id in the local database and closes the
 * screen. For a "new" origin, pressing back deletes the recording.
 */
package e.memeimessage.app.screens.chat.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.FilePaths;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.util.FileUtils;
import e.memeimessage.app.util.Notifier;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MemeiStatusBar;

import java.io.File;
import java.util.ArrayList;

public class VideoEdit extends AppCompatActivity {

    @BindView(R.id.videoEdit_statusBar)
    MemeiStatusBar memeiStatusBar;
    @BindView(R.id.video_edit_cancel)
    TextView cancel;
    @BindView(R.id.video_edit_screen_title)
    TextView title;
    @BindView(R.id.video_edit_done)
    TextView done;
    @BindView(R.id.video_edit_title)
    EditText videoTitle;
    @BindView(R.id.video_edit_category)
    Spinner videoCategories;

    /**
     * Fixed category labels; each label's list position becomes the digit written into the file
     * name.
     */
    private ArrayList<String> videoCategoryList;
    private ArrayAdapter<String> categoryAdapter;
    private MemeiDB dbHelper;
    @BindView(R.id.video_edit_desc)
    EditText desc;
    private String filePath;
    private String uploadId;

    private String currentFileName;
    private String vtitle;
    /**
     * The category read from a file name is a single character, taken from just before the last
     * underscore.
     */
    private String selectedCategory;
    /**
     * Either "new" or "update"; it selects the parsing branch, the success text and whether back
     * deletes the file.
     */
    private String origin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the views inflate with
        // the dark or default style.
        setTheme(Prefs.getBoolean(SharedPreferences.DARK_MODE, false) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        ButterKnife.bind(this);

        dbHelper = MemeiDB.getInstance();

        title.setText("Video Edit");
        Intent intent = getIntent();
        filePath = intent.getStringExtra("videopath");
        origin = intent.getStringExtra("origin");


        // The adapter must be set before the update branch calls setSelection on the spinner.
        populateCategories();

        if (origin.equals("new")) {
            if (filePath != null) {
                // Keeps only the part after the last slash. For example, "/dir/Trip_3_beach.mp4"
                // gives "Trip_3_beach.mp4".
                int indexofslash = filePath.lastIndexOf("/");
                currentFileName = filePath.substring(indexofslash);
                currentFileName = currentFileName.substring(1);
            }
        } else if (origin.equals("update")) {
            if (filePath != null) {
                int indexofslash = filePath.lastIndexOf("/");
                currentFileName = filePath.substring(indexofslash);
                currentFileName = currentFileName.substring(1);
                // The title is the text before the first underscore. For "Trip_3_beach.mp4", the
                // first underscore is at index 4, so the title is "Trip".
                int startofuploadid = currentFileName.indexOf("_");
                vtitle = currentFileName.substring(0, startofuploadid);
                int startofurl = currentFileName.lastIndexOf("_");
                // Reads the single character just before the last underscore. With the last
                // underscore at index 6, this gives "3". A non-digit there falls back to index 0,
                // the placeholder entry.
                selectedCategory = currentFileName.substring(startofurl - 1, startofurl);
                videoTitle.setText(vtitle);
                int selectedIndex = 0;
                try {
                    selectedIndex = Integer.parseInt(selectedCategory);
                } catch (NumberFormatException e) {
                    selectedIndex = 0;
                }

                videoCategories.setSelection(selectedIndex);
                // The description runs from after the last underscore to the last dot. For
                // "Trip_3_beach.mp4", that is indexes 7 to 12, giving "beach".
                int start = currentFileName.lastIndexOf("_") + 1;
                int end = currentFileName.lastIndexOf(".");
                desc.setText(currentFileName.substring(start, end));
                uploadId = intent.getStringExtra("uploadId");
            }
        }


        done.setOnClickListener(v -> {
            // Saving requires a non-empty title, a non-empty description and a real category;
            // position 0 is the "Select Category" placeholder.
            if (!videoTitle.getText().toString().isEmpty() && !desc.getText().toString().isEmpty() && videoCategories.getSelectedItemPosition() != 0) {
                // Builds the name from the current inputs. For example, "Trip", category 3 and
                // "beach" give "Trip_3_beach.mp4". trim only affects the ends of the combined
                // text, not spaces inside it.
                String fileName = (videoTitle.getText().toString() + "_" + videoCategories.getSelectedItemPosition() + "_" + desc.getText().toString()).trim() + ".mp4";
                FileUtils.createExternalAppDirectory(true, FilePaths.EXTERNAL_RECORDING_DIRECTORY);
                File rootDir = new File(FileUtils.getFileInExternalStorage(FilePaths.EXTERNAL_RECORDING_DIRECTORY, true).getAbsolutePath());
                // The source file is looked up by its name inside the recording directory, not
                // through the full path that was passed in.
                File file = new File(rootDir, currentFileName);
                File updatedFile = new File(rootDir, fileName);

                // An existing file with the target name blocks the save, so two recordings never
                // share a name.
                if (!updatedFile.exists()) {
                    if (!file.renameTo(updatedFile)) {
                        Notifier.showMessage("Could not save recording", false, this);
                        return;
                    }
                    String tostmessage = "Recording updated successfully";
                    if (origin.equals("new")) {
                        tostmessage = "Recording saved successfully";
                    }
                    Toast.makeText(this, tostmessage, Toast.LENGTH_SHORT).show();
                    // The database update and finish run after a one-second delay, which leaves
                    // time for the toast to appear before the screen closes.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        // The database record is skipped only when uploadId is the empty string.
                        if (!"".equals(uploadId)) {
                            dbHelper.updateUploadRecord(uploadId, fileName);
                        }
                        finish();
                    }, 1000);
                } else {
                    Notifier.showMessage("File name already exists", false, this);
                }

            } else {
                if (videoTitle.getText().toString().isEmpty()) {
                    Toast.makeText(this, "Enter VideoTitle", Toast.LENGTH_SHORT).show();
                } else if (desc.getText().toString().isEmpty()) {
                    Toast.makeText(this, "Enter Description", Toast.LENGTH_SHORT).show();
                } else if (videoCategories.getSelectedItemPosition() == 0) {
                    Toast.makeText(this, "Select Video category", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Cancel only closes the screen; it does not delete the file, unlike the back key for a
        // new recording.
        cancel.setOnClickListener(v -> finish());
    }


    private void populateCategories() {
        videoCategoryList = new ArrayList<>();
        videoCategoryList.add("Select Category");
        videoCategoryList.add("Family");
        videoCategoryList.add("Friends");
        videoCategoryList.add("Outside");
        videoCategoryList.add("Work");
        videoCategoryList.add("Fun");
        // Selects the placeholder before an adapter exists, without animation.
        videoCategories.setSelection(0, false);
        categoryAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, R.id.category, videoCategoryList);
        videoCategories.setAdapter(categoryAdapter);
    }


    @Override
    public void onBackPressed() {
        // A new recording that is left with the back key is deleted, so only recordings saved
        // through done stay in the directory.
        if (origin.equals("new")) {
            File file = new File(filePath);
            if (file.exists()) file.delete();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar is set up again on every resume, not just once in onCreate.
        memeiStatusBar.init(this, false);
    }
}
