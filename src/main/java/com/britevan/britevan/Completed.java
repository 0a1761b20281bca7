package com.britevan.britevan;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// Shown when a download has ended: MainActivity hands the saved file's path in the extra "filepath".
public class Completed extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed);
        TextView completedText = findViewById(R.id.completedText);
        // With no "filepath" extra, getStringExtra gives null, and that null is what gets
        // formatted into the text.
        completedText.setText(getString(R.string.download_complete, getIntent().getStringExtra("filepath")));
    }
}
