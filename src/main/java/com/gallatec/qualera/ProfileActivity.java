/*
 * onCreate fills the form from AppPreferences and shows the stored photo. Edits reach
 * AppPreferences only when Save is tapped, which writes every field and closes; the back arrow
 * leaves the stored values untouched. The photo follows another path: the change button opens a
 * picker under PICK_PHOTO, and onActivityResult copies the chosen image straight into the photo
 * file and redisplays it, with no Save needed.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.FileUtils;
import com.qualera.gen.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Edits the user's profile: the names, country, state and mobile number kept in AppPreferences,
 * and the photo file the home screen's drawer header loads.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * AppPreferences key for this screen's open count.
     */
    private static String usageKey = "usage_profile";
    /**
     * Request code that lets onActivityResult recognise the photo picker's reply.
     */
    private static final int PICK_PHOTO = 1;
    EditText surnameBox, otherNameBox, stateBox, mobileNumberBox;
    Spinner countryBox;
    ImageView photo;

    public static Map<String, Integer> getUsageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> counts = new HashMap<>();
        counts.put(usageKey, prefs.getIntValue(usageKey));
        return counts;
    }

    public static void recordUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar(getString(R.string.profile_title));
        AppPreferences prefs = AppPreferences.getInstance();
        surnameBox = findViewById(R.id.surname);
        otherNameBox = findViewById(R.id.other_name);
        stateBox = findViewById(R.id.state);
        mobileNumberBox = findViewById(R.id.mobile_number);
        countryBox = findViewById(R.id.country);
        photo = findViewById(R.id.photo);
        surnameBox.setText(prefs.getSurname());
        otherNameBox.setText(prefs.getOtherName());
        stateBox.setText(prefs.getState());
        mobileNumberBox.setText(prefs.getMobileNumber());
        countryBox.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, AppConfig.countries));
        // indexOf gives -1 when the stored country is missing from the list; Math.max turns that
        // into 0, the first country.
        countryBox.setSelection(Math.max(0, AppConfig.countries.indexOf(prefs.getCountry())));
        showPhoto();
        findViewById(R.id.change_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for any image; the reply arrives in onActivityResult under PICK_PHOTO.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text fields are trimmed, so a name entered as " Ada " is stored as "Ada".
                prefs.setSurname(surnameBox.getText().toString().trim());
                prefs.setOtherName(otherNameBox.getText().toString().trim());
                // The spinner's items are the country strings from AppConfig.countries, so the
                // selected item casts to String.
                prefs.setCountry((String) countryBox.getSelectedItem());
                prefs.setState(stateBox.getText().toString().trim());
                prefs.setMobileNumber(mobileNumberBox.getText().toString().trim());
                finish();
            }
        });
        recordUsage();
    }

    /**
     * Each call builds a File for the name in the photo_file_name string resource, so every caller
     * reaches the same file.
     */
    private File photoFile() {
        return FileUtils.createFile(this, getString(R.string.photo_file_name));
    }

    private void showPhoto() {
        // File.length is 0 for both a missing and an empty file, and in either case the image view
        // keeps what the layout gives it.
        if (photoFile().length() > 0) {
            photo.setImageBitmap(ImageLoader.loadBitmap(photoFile()));
        }
    }

    /**
     * Copies the picked image into the photo file, so the drawer header shows it from then on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and a cancelled or failed pick.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK) return;
        // try-with-resources closes both streams whether or not the copy succeeds.
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(photoFile())) {
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8192-byte chunks until read returns -1, writing only the n bytes read; a
            // 20000-byte image goes as 8192, 8192 and 3616.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any failure, from opening the picked content to writing the file, shows this message
            // and skips the redisplay.
            Toast.makeText(this, R.string.photo_not_loaded, Toast.LENGTH_LONG).show();
            return;
        }
        // Reloads from the file just written, so the view shows exactly what was saved.
        showPhoto();
    }
}
