/*
 * Creates or edits a character; an empty or missing character id in the intent means a new
 * character. Images come from the device gallery through MemeiImageCrop, from the MeMi Profile
 * app, or from the CropImage library's result code in onActivityResult. For an existing character
 * each image is written to MemeiDB at once and the gallery is reloaded. For a new character images
 * are held in the adapter and saved in onDonePressed, after createCharacter returns the new id.
 * Tapping a gallery item switches the bottom bar to options that set that image as the profile
 * picture or delete it.
 */
package e.memeimessage.app.screens.chat.local;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.theartofdev.edmodo.cropper.CropImage;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.CharacterGalleryAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.ExternalApps;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.model.CharacterAvatar;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.screens.MemeiImageCrop;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.ExternalCommunicationUtils;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.db.MemeiDB;
import e.memeimessage.app.view.MeMiProfileAvatarPopup;
import e.memeimessage.app.view.MemeiStatusBar;

import java.io.File;

public class LocalChatProfileEdit extends AppCompatActivity implements CharacterGalleryAdapter.CharacterGalleryEvents
{
	@BindView(R.id.character_profile_bio)
	EditText bio;

	@BindView(R.id.character_profile_gallery)
	RecyclerView characterGallery;

	@BindView(R.id.character_profile_options)
	LinearLayout optionsLayout;

	@BindView(R.id.character_profile_delete)
	LinearLayout deleteLayout;

	@BindView(R.id.character_profile_initial)
	TextView initial;

	@BindView(R.id.character_profile_selection_options)
	LinearLayout selectedOptionsLayout;

	@BindView(R.id.character_profile_name)
	EditText name;

	@BindView(R.id.character_profile_image)
	RoundedImageView roundedImageView;

	@BindView(R.id.character_profile_statusBar)
	MemeiStatusBar memeiStatusBar;

	private MemeiDB dbHelper;

	private CharacterGalleryAdapter galleryAdapter;

	private CharacterAvatar selectedAvatar;

	/**
	 * Holds -1 when nothing is selected; for a new character it is the adapter index that
	 * onDeleteImagePressed removes.
	 */
	private int selectedPosition = -1;

	private String characterId;

	private MemeiContact memeiContact;

	private ActivityResultLauncher<Intent> pickGalleryResultIntent;

	private ActivityResultLauncher<Intent> cropImageResultIntent;

	private ActivityResultLauncher<Intent> createAvatarResultIntent;

	/**
	 * True when the pick was started by tapping the profile image; it is cleared when the crop is
	 * applied or when the pick or crop is cancelled.
	 */
	private boolean isSetAndAddSelection = false;

	/**
	 * Read from the intent, but applied only when a new character is created.
	 */
	private int characterType = Conversation.CHARACTER_TYPE_GENERAL;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(Prefs.getBoolean(SharedPreferences.DARK_MODE, false))
			setTheme(R.style.darktMemeiTheme);
		else
			setTheme(R.style.defaultMemeiTheme);

		setContentView(R.layout.activity_character_profile);
		ButterKnife.bind(this);

		characterId = getIntent().getStringExtra(IntentData.EXTRA_CHARACTER_ID);
		characterType = getIntent().getIntExtra(IntentData.EXTRA_CHARACTER_TYPE, Conversation.CHARACTER_TYPE_GENERAL);

		dbHelper = MemeiDB.getInstance();

		galleryAdapter = new CharacterGalleryAdapter(this, true, characterId, this);
		characterGallery.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
		characterGallery.setAdapter(galleryAdapter);

		// The delete-character row is hidden for a new character because there is no stored id to
		// delete.
		deleteLayout.setVisibility(isNewCharacter() ? View.GONE : View.VISIBLE);

		if(isNewCharacter())
		{
			// A placeholder contact whose single-space name is replaced in onDonePressed.
			// setUserImage is not called on this path, so the header keeps its layout defaults
			// until an image is chosen.
			memeiContact = new MemeiContact(" ");
		}
		else
		{
			memeiContact = (MemeiContact) dbHelper.getCharacter(characterId);

			setUserImage();
			name.setText(memeiContact.getName());
			bio.setText(memeiContact.getBio());
		}

		roundedImageView.setOnClickListener((view) -> navigateToAddImage(true));

		registerIntentResultsCallbacks();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The status bar is initialised again on every resume, not just once in onCreate.
		memeiStatusBar.init(this, false);
	}

	private void registerIntentResultsCallbacks()
	{
		// For an existing character the external avatar is written straight to the database. A new
		// character's avatar is held in the adapter until onDonePressed. A non-OK
		// result clears isSetAndAddSelection so a later add-only image cannot replace the profile
		// image.
		createAvatarResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
		{
			if(result.getResultCode() == Activity.RESULT_OK)
			{
				File imageFile = ExternalCommunicationUtils.getImageFileFromMemiProfileResponse(result.getData(), LocalChatProfileEdit.this);
				if(imageFile != null)
				{
					String path = imageFile.getAbsolutePath();
					try
					{
						path = ConversationUtils.fileToExternalImagePath(path, true);
						if(isNewCharacter())
						{
							CharacterAvatar characterAvatar = new CharacterAvatar();
							characterAvatar.setImageData(path);

							galleryAdapter.addAvatar(characterAvatar);
						}
						else
						{
							dbHelper.createCharacterImage(memeiContact.getId(), path);
							galleryAdapter.loadImages(true, characterId);
						}
					}
					catch(Exception exception)
					{
						Toast.makeText(LocalChatProfileEdit.this, exception.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				isSetAndAddSelection = false;
			}
		});

		// A cancelled pick clears the flag, so a later add-only pick cannot replace the profile
		// image.
		pickGalleryResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
		{
			if(result.getResultCode() == Activity.RESULT_OK)
			{
				Uri fileUri = result.getData().getData();
				Intent intent = new Intent(LocalChatProfileEdit.this, MemeiImageCrop.class);
				intent.putExtra(MemeiImageCrop.IMAGE_CROP_URI, fileUri.toString());
				cropImageResultIntent.launch(intent);
			}
			else
			{
				isSetAndAddSelection = false;
			}
		});

		cropImageResultIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
		{
			if(result.getResultCode() == Activity.RESULT_OK)
			{
				// Unlike the other callbacks, this one reads the result data without a null check.
				Uri resultUri = Uri.parse(result.getData().getStringExtra(MemeiImageCrop.IMAGE_CROP_RESULTS));
				try
				{
					String imagePath = ConversationUtils.fileToExternalImagePath(resultUri.getPath(), true);

					// The profile-image update and the gallery insert are independent: a
					// profile-image tap does both, and the add button does only the second.
					if(isSetAndAddSelection)
					{
						memeiContact.setImage(imagePath);
						setUserImage();

						isSetAndAddSelection = false;
					}

					// A new character has no id yet, so the image stays in the adapter's
					// collection; an existing one is stored and the gallery reloaded from the
					// database.
					if(isNewCharacter())
					{
						CharacterAvatar characterAvatar = new CharacterAvatar();
						characterAvatar.setImageData(imagePath);

						galleryAdapter.addAvatar(characterAvatar);
					}
					else
					{
						dbHelper.createCharacterImage(characterId, imagePath);
						galleryAdapter.loadImages(true, characterId);
					}

				}
				catch(Exception exception)
				{
					Toast.makeText(LocalChatProfileEdit.this, exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void setUserImage()
	{
		if(memeiContact.getImage() != null)
		{
			initial.setVisibility(View.GONE);
			// The image is decoded as a bitmap before being set on the rounded view.
			Glide.with(this).asBitmap().load(memeiContact.getImage()).into(roundedImageView);
		}
		else
		{
			initial.setVisibility(View.VISIBLE);
			initial.setText(String.valueOf(memeiContact.getName().charAt(0)));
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

		if(nameStr.isEmpty())
		{
			Toast.makeText(this, "Please provide name for user", Toast.LENGTH_LONG).show();
			return;
		}

		memeiContact.setBio(bioStr);
		memeiContact.setName(nameStr);

		// A new character gets its type, is inserted, and each image held in the adapter is then
		// stored under the returned id, e.g. 12 becomes "12". An existing character is only
		// updated, because its images were stored as they were added.
		if(isNewCharacter())
		{
			memeiContact.setCharacterType(characterType);
			long newCharacterId = dbHelper.createCharacter(memeiContact);
			for(CharacterAvatar avatar : galleryAdapter.getAvatarCollection())
				dbHelper.createCharacterImage(String.valueOf(newCharacterId), avatar.getImageData());
		}
		else
			dbHelper.updateCharacter(memeiContact);

		finish();
	}

	public void onCustomAvatarPressed(View view)
	{
		if(galleryAdapter.getItemCount() >= Subscriptions.CHARACTER_MAX_IN_APP_IMAGES)
		{
			Toast.makeText(this, String.format("Cannot add in-app avatar images more than %d", Subscriptions.CHARACTER_MAX_IN_APP_IMAGES), Toast.LENGTH_LONG).show();
			return;
		}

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
							new MeMiProfileAvatarPopup(LocalChatProfileEdit.this, genderType ->
							{
								String action = genderType.equals(ExternalApps.MEMI_PROFILE_TRANSMIT_AVATAR_AI_IMAGE) ? "com.memiprofile.app.CREATE_AI_AVATAR" : "com.memiprofile.app.CREATE_AVATAR";
								Intent intent = new Intent(action);
								intent.putExtra("gender_type", genderType);
								intent.putExtra("create_avatar_request", true);
								createAvatarResultIntent.launch(intent);
							});
						}
						catch(Exception exception)
						{
							Toast.makeText(LocalChatProfileEdit.this, "Please update MeMi Profile app", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void notInstalled()
					{

					}
				});

	}

	private void navigateToAddImage(boolean isSetAndAddSelection)
	{
		if(galleryAdapter.getItemCount() >= Subscriptions.CHARACTER_MAX_IN_APP_IMAGES)
		{
			Toast.makeText(this, String.format("Cannot add in-app avatar images more than %d", Subscriptions.CHARACTER_MAX_IN_APP_IMAGES), Toast.LENGTH_LONG).show();
			return;
		}

		this.isSetAndAddSelection = isSetAndAddSelection;

		PermissionUtils.checkReadMediaImages(this, () ->
		{
			Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickGalleryResultIntent.launch(pickIntent);
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		// Handles results for the CropImage library's request code the same way as the crop
		// launcher. A non-OK result for that code only clears the flag, and super runs for every
		// request code.
		if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK)
		{
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			Uri resultUri = result.getUri();
			try
			{
				String imagePath = ConversationUtils.fileToExternalImagePath(resultUri.getPath(), true);

				if(isSetAndAddSelection)
				{
					memeiContact.setImage(imagePath);
					setUserImage();

					isSetAndAddSelection = false;
				}

				if(isNewCharacter())
				{
					CharacterAvatar characterAvatar = new CharacterAvatar();
					characterAvatar.setImageData(imagePath);

					galleryAdapter.addAvatar(characterAvatar);
				}
				else
				{
					dbHelper.createCharacterImage(characterId, imagePath);
					galleryAdapter.loadImages(true, characterId);
				}

			}
			catch(Exception exception)
			{
				Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
			}

		}
		else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
		{
			isSetAndAddSelection = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onGalleryItemSelected(CharacterAvatar avatar, int position)
	{
		selectedOptionsLayout.setVisibility(avatar != null ? View.VISIBLE : View.GONE);
		optionsLayout.setVisibility(avatar != null ? View.GONE : View.VISIBLE);

		selectedAvatar = avatar;
		selectedPosition = avatar == null ? -1 : position;
	}

	public boolean isNewCharacter()
	{
		// TextUtils.isEmpty treats both a missing extra (null) and "" as a new character.
		return TextUtils.isEmpty(characterId);
	}

	public void onAddImagePressed(View view)
	{
		navigateToAddImage(false);
	}

	public void onSetSelectedAvatarPressed(View view)
	{
		if(selectedAvatar != null)
		{
			memeiContact.setImage(selectedAvatar.getImageData());
			setUserImage();

			galleryAdapter.resetSelection();

			selectedAvatar = null;
			selectedPosition = -1;
		}
		selectedOptionsLayout.setVisibility(View.GONE);
		optionsLayout.setVisibility(View.VISIBLE);
	}

	public void onDeleteImagePressed(View view)
	{
		// With nothing selected, only the option bars are reset.
		if(selectedAvatar != null)
		{
			if(isNewCharacter())
			{
				// The adapter index recorded in onGalleryItemSelected is used because unsaved
				// avatars have no database id.
				galleryAdapter.removeAvatar(selectedPosition);
			}
			else
			{
				dbHelper.deleteCharacterImage(selectedAvatar.getId());
				galleryAdapter.loadImages(true, memeiContact.getId());
			}

			galleryAdapter.resetSelection();

			selectedAvatar = null;
			selectedPosition = -1;
		}

		selectedOptionsLayout.setVisibility(View.GONE);
		optionsLayout.setVisibility(View.VISIBLE);
	}

	public void onDeleteCharacterPressed(View view)
	{
		// Deletes the character by its stored id and closes the screen; the button is reachable
		// only for existing characters.
		dbHelper.deleteCharacter(memeiContact.getId());
		finish();
	}
}
