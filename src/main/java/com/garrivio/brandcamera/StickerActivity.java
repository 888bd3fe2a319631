/*
 * Editing screen that loads the photo named by the "file" extra into a StickerView, adds a frame,
 * and lets the user pick frames, stickers or text items from a grid that slides up from the
 * bottom. presentGallery records which button last filled the grid, and check_click and
 * onItemClick branch on it. Back hides the grid while it is showing; otherwise it asks for
 * confirmation before returning to ChooseCeleb. Next saves the composed canvas and opens
 * ShareActivity with the saved path once saving finishes.
 */
package com.garrivio.brandcamera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class StickerActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,DialogInterface.OnClickListener {

	ImageView btn_frame;
	ImageView btn_sticker;
	ImageView btn_text;
	int presentGallery;

	GridView gridView;

	StickerView stickerView;
	StickerManagement stickerManagement;
	StickerGalleryAdapter adapter;
	FileArray fileArray;
	Context context;
	TextView txt_header;
	ImageView img_back;
	ImageView img_next;
	/**
	 * Stays false until the first onPause, so onResume skips stickerView.onResume on the resume
	 * that follows creation.
	 */
	boolean start=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the grid is showing, any key only hides it and is not passed to super.onKeyDown.
		if(gridView.getVisibility()==View.GONE)
			return super.onKeyDown(keyCode, event);
		else{
			Animation animation =setAnimate(0, 0, 0, 800, 500) ;
			gridView.setAnimation(animation);
			gridView.setVisibility(View.GONE);	
			return false;
		}
			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		System.gc();
		
		context = this;
		
		presentGallery = R.id.btn_sticker;

		progress=new Progress(context);
		
		this.setContentView(R.layout.camera_sticker_main);
         
        btn_frame=(ImageView) this.findViewById(R.id.btn_frame);
        btn_sticker=(ImageView) this.findViewById(R.id.btn_sticker);
        btn_text=(ImageView) this.findViewById(R.id.btn_text);
        gridView=(GridView) this.findViewById(R.id.gridView1);
        stickerView=(StickerView) this.findViewById(R.id.stickerView1);
        stickerManagement=stickerView.getStickerManagement();
        fileArray=new FileArray();
        // The sticker list is loaded to match presentGallery, then hidden at once, since the
        // animated showGallery leaves it visible.
        showGallery(fileArray.getSticker(),true);
        gridView.setVisibility(View.GONE);
        stickerManagement.AddStickerAutoscale(this.getIntent().getStringExtra("file"),false);
        stickerManagement.AddFrame();
        btn_frame.setOnClickListener(this);
        btn_sticker.setOnClickListener(this);
        btn_text.setOnClickListener(this);
        
        
        
        txt_header=(TextView) this.findViewById(R.id.txt_header);
        img_back=(ImageView) this.findViewById(R.id.img_back);
        img_next=(ImageView) this.findViewById(R.id.img_next);
        btn_sticker=(ImageView) this.findViewById(R.id.btn_sticker);
        btn_frame=(ImageView) this.findViewById(R.id.btn_frame);
        btn_text=(ImageView) this.findViewById(R.id.btn_text);
        
        font = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-BdCn.ttf");  
        
        txt_header.setTypeface(font);
        img_back.setOnClickListener(this);
        img_next.setOnClickListener(this);
        ImageView help=(ImageView) this.findViewById(R.id.help_start);
        HelpBrands.showHelp(help, this, true);
        
        
		AllScreen.setMatrix(this, help, 204, 720);
        
	}
	Typeface font;
	Progress progress;
	
	

	@Override
	protected void onPause() {
		stickerView.onPause();
		start=true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(progress!=null&&progress.isShowing)
			progress.hide();
		if(start)
		stickerView.onResume();
		
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any mode but frames, text included, adds the chosen file as a new sticker and
		// re-renders; frames replace the current one.
		if (presentGallery == R.id.btn_frame) {
			stickerManagement.ChangeFrame(adapter.getFilePath(position),false);
			Animation animation =setAnimate(0, 0, 0, 800, 500) ;
			gridView.setAnimation(animation);
			gridView.setVisibility(View.GONE);
		} else {

			stickerManagement.AddSticker(adapter.getFilePath(position),true);

	        stickerManagement.Render();
			
			Animation animation =setAnimate(0, 0, 0, 800, 500) ;
			gridView.setAnimation(animation);
			gridView.setVisibility(View.GONE);

		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btn_frame)
			check_click(fileArray.getFrame(),id);
		else if(id==R.id.btn_sticker)
			check_click(fileArray.getSticker(),id);
		else if(id==R.id.btn_text)
			check_click(fileArray.getText(),id);
		else if (v.getId()==R.id.img_back) {
			
			if (gridView.getVisibility()==View.GONE) {
				CloseConfirm.CloseDialog(context, this);
			}else {
				Animation animation =setAnimate(0, 0, 0, 800, 500) ;
				gridView.setAnimation(animation);
				gridView.setVisibility(View.GONE);
			}
			
			
		}else if (v.getId()==R.id.img_next) {
			// Nothing happens unless progress.show() returns true.
			if (progress.show()) {

				// Deselecting first matters because Sticker.Draw adds the red outline and close
				// icon only for an active sticker.
				stickerManagement.clearActive();
				stickerManagement.setActive(-1);
				
				final Intent intent=new Intent(this,ShareActivity.class);
				intent.putExtra("file", stickerManagement.getFilePath(2));


				// Screens narrower than 700 pixels use SaveCanvasLast, wider ones
				// SaveCanvasLastToFile; either way ShareActivity starts only in the finish
				// callback, after saving.
				if (new GARRIVIO_Method(context).getScreenWidth()<700) {
					stickerManagement.SaveCanvasLast(2,new IFinishListener() {

						@Override
						public void finish() {
							startActivity(intent);
							
						}
					});
				}else {
					stickerManagement.SaveCanvasLastToFile(2,new IFinishListener() {

						@Override
						public void finish() {
							startActivity(intent);
							
						}
					});
				}


			}
			
		}
		// Runs for every click, back and next included, so check_click's same-button test compares
		// against whichever view was clicked last.
		presentGallery=id;
		
	}

	
	
	/**
	 * A hidden grid slides in with this list, the same button while it is visible hides it, and a
	 * different button while it is visible swaps the list without animating.
	 */
	private void check_click(File[] file,int id) {
		if (gridView.getVisibility() == View.GONE) {
			showGallery(file,true);
		} else if (gridView.getVisibility() != View.GONE&& id == presentGallery) {
			Animation animation =setAnimate(0, 0, 0, 800, 500) ;
			gridView.setAnimation(animation);
			gridView.setVisibility(View.GONE);
			
		} else if (gridView.getVisibility() != View.GONE&& id != presentGallery) {
			showGallery(file,false);
		}
		
	}
	
	/**
	 * The old adapter is detached before the new one is attached, and the click listener is set
	 * again each time.
	 */
	private void setAdapter(File[] file) {
		gridView.setAdapter(null);
		adapter = new StickerGalleryAdapter(this,file);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}
	
	/**
	 * Without animate only the list changes and visibility is left alone, which suits a grid
	 * already on screen.
	 */
	private void showGallery(File[] file,boolean animate) {
		setAdapter(file);
		if (animate) {
			Animation animation =setAnimate(0, 0, 800, 0, 500) ;
			gridView.setAnimation(animation);
			gridView.setVisibility(View.VISIBLE);	
		}
		
	}
	/**
	 * The grid slides vertically by 800 pixels over 500 ms: in from below with 800 to 0, out
	 * downward with 0 to 800.
	 */
	private Animation setAnimate(float fromXDelta,float toXDelta,float fromYDelta,float toYDelta,long durationMillis) {
		Animation animation =new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta) ;
		animation.setDuration(durationMillis);
		return animation;
	}

	/**
	 * Ignores which, so any dialog button that reports here goes back to ChooseCeleb and ends this
	 * screen.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		startActivity(new Intent(this,ChooseCeleb.class));
		finish();
		
	}
	@Override
	public void onBackPressed() {
		CloseConfirm.CloseDialog(context, this);
	
	}
}
