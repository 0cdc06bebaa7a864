/*
 * Edits an existing conversation user's name, bio, profile picture and image gallery, loading the
 * user from MemeiDB by the id passed in the launching intent. New images come from the device
 * gallery through MemeiImageCrop, or from the MeMi Profile app, and each arrives through one of
 * the result launchers registered in onCreate. Each accepted image is stored as a conversation
 * user image at once, and the gallery adapter is then reloaded. Tapping a gallery item swaps the
 * bottom bar for selection options that set that image as the profile picture or delete it. Name,
 * bio and profile URL are written back to the database only when Done is pressed.
 */
package e.memeimessage.app.screens.chat.local;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.CharacterGalleryAdapter;
import e.memeimessage.app.constants.ExternalApps;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.model.CharacterAvatar;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.screens.MemeiImageCrop;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ExternalCommunicationUtils;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MeMiProfileAvatarPopup;

import java.io.File;

/**
 * Implements CharacterGalleryEvents so the adapter can report taps and deselection through
 * onGalleryItemSelected.
 */
public class LocalChatProfile extends AppCompatActivity implements CharacterGalleryAdapter.CharacterGalleryEvents
{
	@BindView(R.id.character_profile_bio)
	EditText bio;

	@BindView(R.id.character_profile_gallery)
	RecyclerView characterGallery;

	@BindView(R.id.character_profile_options)
	LinearLayout optionsLayout;

	@BindView(R.id.character_profile_initial)
	TextView initial;

	@BindView(R.id.character_profile_selection_options)
	LinearLayout selectedOptionsLayout;

	@BindView(R.id.character_profile_name)
	EditText name;

	@BindView(R.id.character_profile_image)
	RoundedImageView roundedImageView;

	private MemeiDB dbHelper;

	private CharacterGalleryAdapter galleryAdapter;

	private CharacterAvatar selectedAvatar;

	/**
	 * Holds -1 whenever no gallery item is selected, and is reset together with selectedAvatar.
	 */
	private int selectedPosition = -1;

	private String conversationUserId;

	private MemeiConvUser memeiConvUser;

	private ActivityResultLauncher<Intent> pickGalleryResultIntent;

	private ActivityResultLauncher<Intent> cropImageResultIntent;

	private ActivityResultLauncher<Intent> createAvatarResultIntent;

	/**
	 * True when the pick was started by tapping the profile image, so the cropped result also
	 * becomes the profile picture and not just a gallery entry; the crop callback clears it once
	 * it has been applied.
	 */
	private boolean isSetAndAddSelection = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The theme must be applied before setContentView so that the inflated views pick it up.
		if(Prefs.getBoolean(SharedPreferences.DARK_MODE, false))
			setTheme(R.style.darktMemeiTheme);
		else
			setTheme(R.style.defaultMemeiTheme);

		setContentView(R.layout.activity_conversation_user_profile);
		ButterKnife.bind(this);

		conversationUserId = getIntent().getStringExtra(IntentData.EXTRA_CONVUSER_ID);

		dbHelper = MemeiDB.getInstance();

		// The adapter is given the same false flag and user id that every later loadImages call
		// here passes.
		galleryAdapter = new CharacterGalleryAdapter(this, false, conversationUserId, this);
		characterGallery.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
		characterGallery.setAdapter(galleryAdapter);

		// The user must exist, because setUserImage and the name and bio fields read from it
		// straight away.
		memeiConvUser = (MemeiConvUser) dbHelper.getConversationUser(conversationUserId);

		setUserImage();
		name.setText(memeiConvUser.getName());
		bio.setText(memeiConvUser.getBio());

		roundedImageView.setOnClickListener((view) -> navigateToAddImage(true));

		// Registration runs in onCreate because result launchers must be registered before the
		// activity reaches STARTED.
		registerIntentResultsCallbacks();
	}

	private void registerIntentResultsCallbacks()
	{
		// Turns a MeMi Profile response into a file; a non-OK result or a null file adds nothing.
		// Otherwise the path is converted, stored against the user and the gallery reloaded, and
		// any failure is shown as a toast.
		createAvatarResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
		{
			if(result.getResultCode() == Activity.RESULT_OK)
			{
				File imageFile = ExternalCommunicationUtils.getImageFileFromMemiProfileResponse(result.getData(), LocalChatProfile.this);
				if(imageFile != null)
				{
					String path = imageFile.getAbsolutePath();
					try
					{
						path = ConversationUtils.fileToExternalImagePath(path, true);
						dbHelper.createConversationUserImage(conversationUserId, path);
						galleryAdapter.loadImages(false, conversationUserId);
					}
					catch(Exception exception)
					{
						Toast.makeText(LocalChatProfile.this, exception.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// The gallery pick is only the first step: the chosen URI is handed to MemeiImageCrop, and
		// nothing is stored until the crop callback runs.
		pickGalleryResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
		{
			if(result.getResultCode() == Activity.RESULT_OK)
			{
				Uri fileUri = result.getData().getData();
				Intent intent = new Intent(LocalChatProfile.this, MemeiImageCrop.class);
				intent.putExtra(MemeiImageCrop.IMAGE_CROP_URI, fileUri.toString());
				cropImageResultIntent.launch(intent);
			}
		});

		cropImageResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
		{
			if(result.getResultCode() == Activity.RESULT_OK)
			{
				if(result.getData() == null)
					return;

				Uri resultUri = Uri.parse(result.getData().getStringExtra(MemeiImageCrop.IMAGE_CROP_RESULTS));
				try
				{
					String imagePath = ConversationUtils.fileToExternalImagePath(resultUri.getPath(), true);

					// A profile-image tap updates the in-memory profile URL and the header image;
					// either way the image is also added to the gallery below.
					if(isSetAndAddSelection)
					{
						memeiConvUser.setProfileURL(imagePath);
						setUserImage();

						isSetAndAddSelection = false;
					}

					dbHelper.createConversationUserImage(conversationUserId, imagePath);
					galleryAdapter.loadImages(false, conversationUserId);
				}
				catch(Exception exception)
				{
					Toast.makeText(LocalChatProfile.this, exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * A non-null profile URL hides the initial and loads the image with Glide. Otherwise the first
	 * character of the name is shown, e.g. "Alex" gives "A", so the name must not be empty here.
	 */
	private void setUserImage()
	{
		if(memeiConvUser.getProfileURL() != null)
		{
			initial.setVisibility(View.GONE);
			Glide.with(this).load(memeiConvUser.getProfileURL()).into(roundedImageView);
		}
		else
		{
			initial.setVisibility(View.VISIBLE);
			initial.setText(String.valueOf(memeiConvUser.getName().charAt(0)));
		}
	}

	public void onCancelPressed(View view)
	{
		finish();
	}

	public void onDonePressed(View view)
	{
		String nameStr = name.getText().toString();
		String bioStr = bio.getText().toString();

		// Only an empty name is rejected; a name of spaces such as "  " passes, and an empty bio
		// is allowed.
		if(nameStr.isEmpty())
		{
			Toast.makeText(this, "Please provide name for user", Toast.LENGTH_LONG).show();
			return;
		}

		memeiConvUser.setBio(bioStr);
		memeiConvUser.setName(nameStr);
		dbHelper.updateConversationUser(memeiConvUser);
		finish();
	}

	public void onCustomAvatarPressed(View view)
	{
		// The limit counts every adapter item, whatever its source, so once getItemCount reaches
		// CHARACTER_MAX_IN_APP_IMAGES both this button and navigateToAddImage refuse with a toast.
		if(galleryAdapter.getItemCount() >= Subscriptions.CHARACTER_MAX_IN_APP_IMAGES)
		{
			Toast.makeText(this, String.format("Cannot add in-app avatar images more than %d", Subscriptions.CHARACTER_MAX_IN_APP_IMAGES), Toast.LENGTH_LONG).show();
			return;
		}

		// appInstalled opens the avatar popup; notInstalled does nothing here.
		ExternalCommunicationUtils.verifyTransmission(
				"com.memiprofile.app",
				"MeMi Profile",
				new ExternalCommunicationUtils.ExAppTransportListener()
				{
					@Override
					public void appInstalled()
					{
						try
						{
							new MeMiProfileAvatarPopup(LocalChatProfile.this, genderType ->
							{
								// Only the AI-image gender type selects the AI avatar action;
								// every other value selects the plain avatar action, and both
								// carry the gender type.
								String action = genderType.equals(ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE) ? "com.memiprofile.app.CREATE_AI_AVATAR" : "com.memiprofile.app.CREATE_AVATAR";
								Intent intent = new Intent(action);
								intent.putExtra("gender_type", genderType);
								intent.putExtra("create_avatar_request", true);
								createAvatarResultIntent.launch(intent);
							});
						}
						catch(Exception exception)
						{
							Toast.makeText(LocalChatProfile.this, "Please update MeMi Profile app", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void notInstalled()
					{

					}
				});
	}

	/**
	 * Stores the flag before the permission check, so the later crop callback knows whether to set
	 * the profile picture.
	 */
	public void navigateToAddImage(boolean isSetAndAddSelection)
	{
		if(galleryAdapter.getItemCount() >= Subscriptions.CHARACTER_MAX_IN_APP_IMAGES)
		{
			Toast.makeText(this, String.format("Cannot add in-app avatar images more than %d", Subscriptions.CHARACTER_MAX_IN_APP_IMAGES), Toast.LENGTH_LONG).show();
			return;
		}

		this.isSetAndAddSelection = isSetAndAddSelection;

		PermissionUtils.checkReadMediaImages(this, () ->
		{
			Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickGalleryResultIntent.launch(pickIntent);
		});
	}

	@Override
	public void onGalleryItemSelected(CharacterAvatar avatar, int position)
	{
		// A null avatar means deselection, which restores the normal options bar.
		selectedOptionsLayout.setVisibility(avatar != null ? View.VISIBLE : View.GONE);
		optionsLayout.setVisibility(avatar != null ? View.GONE : View.VISIBLE);

		selectedAvatar = avatar;
		selectedPosition = avatar == null ? -1 : position;
	}

	public void onAddImagePressed(View view)
	{
		navigateToAddImage(false);
	}

	/**
	 * Only changes the in-memory user and the header image; the new URL is saved when Done is
	 * pressed.
	 */
	public void onSetSelectedAvatarPressed(View view)
	{
		if(selectedAvatar != null)
		{
			memeiConvUser.setProfileURL(selectedAvatar.getImageData());
			setUserImage();

			galleryAdapter.resetSelection();

			selectedAvatar = null;
			selectedPosition = -1;
		}
		selectedOptionsLayout.setVisibility(View.GONE);
		optionsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike a profile change, deletion hits the database immediately, then the gallery is
	 * reloaded and the selection cleared.
	 */
	public void onDeleteImagePressed(View view)
	{
		if(selectedAvatar != null)
		{
			dbHelper.deleteConversationUserImage(selectedAvatar.getId());
			galleryAdapter.loadImages(false, conversationUserId);
			galleryAdapter.resetSelection();

			selectedAvatar = null;
			selectedPosition = -1;
		}

		selectedOptionsLayout.setVisibility(View.GONE);
		optionsLayout.setVisibility(View.VISIBLE);

	}
}
