/*
 * Renders one tutorial page chosen by a content key such as "pg1", inflating that page's layout
 * and filling its text views with strings looked up by device language. newInstance stores the key
 * in a field, onSaveInstanceState writes it to the bundle, and onCreate reads it back, so a page
 * the system recreates keeps its key. Each call to onCreateView reloads the strings through
 * loadStrings before choosing the layout from the key.
 */
package com.vellalia.talkingmoo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

public class TutorialFragment extends Fragment {
	/**
	 * Bundle key under which the page key survives recreation.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Read once per fragment instance, when the object is constructed.
	 */
	String language = Locale.getDefault().getLanguage();

	private String tuto1Text;
	private String tuto1aText;
	private String tuto2Text;
	private String tuto3Text;
	private String tuto4Text;
	private String tuto4aText;
	private String tuto4bText;

	/**
	 * Kept when no key was given or restored; it matches no branch, so the pg5 layout is shown.
	 */
	private String mContent = "???";

	public static TutorialFragment newInstance(String content) {
		TutorialFragment fragment = new TutorialFragment();

		// Stored in a field rather than in fragment arguments, so it survives recreation only
		// through onSaveInstanceState.
		fragment.mContent = content;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Absent on first creation; when present, the saved key replaces whatever newInstance set.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout;
		
		loadStrings();

		if ("pg1".equals(mContent)) {
			layout = inflater.inflate(R.layout.pg1, container, false);

			TextView tutoText = (TextView) layout.findViewById(R.id.textView2);
			tutoText.setText(tuto1Text);

		} else if ("pg1a".equals(mContent)) {	
			layout = inflater.inflate(R.layout.pg1a, container, false);

			TextView tutoText = (TextView) layout.findViewById(R.id.textView2);
			tutoText.setText(tuto1aText);	  
		} else if ("pg2".equals(mContent)) {
			layout = inflater.inflate(R.layout.pg2, container, false);

			TextView tutoText = (TextView) layout.findViewById(R.id.textView2);
			tutoText.setText(tuto2Text);
		} else if ("pg3".equals(mContent)) {
			layout = inflater.inflate(R.layout.pg3, container, false);

			TextView tutoText = (TextView) layout.findViewById(R.id.textView2);
			tutoText.setText(tuto3Text);
		} else if ("pg4".equals(mContent)) {
			layout = inflater.inflate(R.layout.pg4, container, false);

			TextView tutoText = (TextView) layout.findViewById(R.id.textView2);
			tutoText.setText(tuto4Text);
			
			// Only the pg4 layout gets a second text, written into textView1.
			tutoText = (TextView) layout.findViewById(R.id.textView1);
			tutoText.setText(tuto4aText);
		} else {
			// Reached for "pg5" and for any unrecognized key such as "???"; this page shows
			// tuto4bText.
			layout = inflater.inflate(R.layout.pg5, container, false);

			TextView tutoText = (TextView) layout.findViewById(R.id.textView2);
			tutoText.setText(tuto4bText);
		}

		return layout;
	}

	private void loadStrings(){
		// The first failed lookup abandons the rest of this block, and all seven strings are
		// reloaded in English. A language missing even one string therefore shows entirely in
		// English, and a failure in the English lookups is not caught.
		try{
			// The package comes from the class, so resources must live under com.vellalia.talkingmoo.
			int tuto1Id = getResources().getIdentifier(language + "_tuto1", "string", getClass().getPackage().getName());
			tuto1Text = getResources().getString(tuto1Id);
			int tuto1aId = getResources().getIdentifier(language + "_tuto1a", "string", getClass().getPackage().getName());
			tuto1aText = getResources().getString(tuto1aId);
			int tuto2Id = getResources().getIdentifier(language + "_tuto2", "string", getClass().getPackage().getName());
			tuto2Text = getResources().getString(tuto2Id);
			int tuto3Id = getResources().getIdentifier(language + "_tuto3", "string", getClass().getPackage().getName());
			tuto3Text = getResources().getString(tuto3Id);
			int tuto4Id = getResources().getIdentifier(language + "_tuto4", "string", getClass().getPackage().getName());
			tuto4Text = getResources().getString(tuto4Id);
			int tuto4aId = getResources().getIdentifier(language + "_tuto4a", "string", getClass().getPackage().getName());
			tuto4aText = getResources().getString(tuto4aId);
			int tuto4bId = getResources().getIdentifier(language + "_tuto4b", "string", getClass().getPackage().getName());
			tuto4bText = getResources().getString(tuto4bId);
		}catch(Exception e){
			int tuto1Id = getResources().getIdentifier("en_tuto1", "string", getClass().getPackage().getName());
			tuto1Text = getResources().getString(tuto1Id);
			int tuto1aId = getResources().getIdentifier("en_tuto1a", "string", getClass().getPackage().getName());
			tuto1aText = getResources().getString(tuto1aId);
			int tuto2Id = getResources().getIdentifier("en_tuto2", "string", getClass().getPackage().getName());
			tuto2Text = getResources().getString(tuto2Id);
			int tuto3Id = getResources().getIdentifier("en_tuto3", "string", getClass().getPackage().getName());
			tuto3Text = getResources().getString(tuto3Id);
			int tuto4Id = getResources().getIdentifier("en_tuto4", "string", getClass().getPackage().getName());
			tuto4Text = getResources().getString(tuto4Id);
			int tuto4aId = getResources().getIdentifier("en_tuto4a", "string", getClass().getPackage().getName());
			tuto4aText = getResources().getString(tuto4aId);
			int tuto4bId = getResources().getIdentifier("en_tuto4b", "string", getClass().getPackage().getName());
			tuto4bText = getResources().getString(tuto4bId);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate when the fragment is recreated.
		outState.putString(KEY_CONTENT, mContent);
	}

}
