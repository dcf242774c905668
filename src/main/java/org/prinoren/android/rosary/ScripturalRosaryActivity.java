/*
 * Plays one of four recorded rosary audio tracks and shows which of its five mysteries is under
 * way, based on the playback position. onCreate binds the views and asks for audio focus.
 * onPostCreate either offers to resume a saved session or loads the track for the weekday, then
 * installs the listeners; they are installed again whenever the MediaPlayer is replaced. _mystery
 * selects both the start-time table and the drawable names, and the two pause flags tell the
 * progress loop a pause from the end of playback. While audio plays, the loop runs once a second
 * and saves the position and mystery to SharedPreferences; onDestroy and the end of the track
 * clear that saved state.
 */
package org.prinoren.android.rosary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;
import java.util.regex.Pattern;

// This is the main class for the Scriptural Rosary for Android app
public class ScripturalRosaryActivity extends Activity 
{
	 
    //For the Notification Manager     
    private static final int NOTIFY_ME_ID=3429123;       
    NotificationManager mgr;

    // Private vars
	private ImageButton _buttonInfo; 
	private ImageButton _buttonPlay; 
	private TextView _textViewMysterySelected;	
	private TextView _textViewRemainingTime;
	private TextView _textViewTotalTime;
	
	private Spinner _spinnerMysteries;
	private ImageView _imageViewPreviousMystery;
	private ImageView _imageViewNextMystery;
	private String _appName;
	private AudioManager _audioManager;
	private View _viewMain;
	private SeekBar _seekBar;
	private String _mystery;
	/**
	 * The focus listener passed to both requestAudioFocus and abandonAudioFocus. Its listening
	 * flag is turned on in resumeMedia and turned off when the track is switched or the activity
	 * is destroyed.
	 */
	private SysAudioInterruptListener _sysAudioInterrupt;
	
	// for displaying the individual mysteries
	private TextView _m1,_m2,_m3,_m4,_m5;
	
	// SharedPreferences for saving the position in the rosary
    public static final String PREFS_NAME = "FHRSCRIPTPREFS";
    
    private SharedPreferences settings;
    
    /**
     * Starts false, so the spinner callback caused by the start-up setSelection keeps the player
     * already created for the day or the restored session. Each callback then sets it to true, so
     * later user choices load new audio.
     */
    private boolean shouldSwitchAudio;
 
    /**
     * Holds the latest resume or exit prompt so onDestroy can dismiss it. The About dialog is not
     * stored here.
     */
    private AlertDialog _alertDialog = null;    // AlertDialog used throughout

    //handler used to schedule the seek bar updates
    private final Handler _handler = new Handler();
    
    //For the Play and Pause button behavior
    private boolean _isHumanPaused = false;  // triggered by the person pushing Pause
    /**
     * Read by the progress updater so a system pause, or the pause while the seek bar is dragged,
     * is not taken for the end of playback.
     */
    private boolean _isMachinePaused = false; // paused by the system or a drag, not by Pause
    
    /**
     * This player is replaced when the day's track is loaded, when a session is restored and in
     * switchAudio. Listeners set on an old instance do not carry over, so each replacement is
     * followed by initializeEventListeners.
     */
    private MediaPlayer _mediaPlayer = null; //the all important mediaplayer
    
    /**
     * Titles of the five mysteries in each set, filled by initArrays and copied into _m1 to _m5 by
     * setMysteryDisplay. Entry i is the mystery that begins at getTableVals()[i + 1].
     */
    private String[] gloriousMysteries = new String[5];
    private String[] joyfulMysteries = new String[5];
    private String[] luminousMysteries = new String[5];
    private String[] sorrowfulMysteries = new String[5];
    
    /**
     * Saved playback position in milliseconds, read by didAppAbEnd. A nonzero value means the last
     * session did not end cleanly, and initDisplayBasedOnAbEnd seeks the new player to it.
     */
    private int _quitPos = 0;

    
    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Created before anything else so the field is not null during start-up. This instance has
    	// no data source and is released once a track is chosen.
    	_mediaPlayer = new MediaPlayer();
    	
    	// The keys getCurrentPosition and _mystery hold the resume state written by savePrefs. That
    	// state is cleared on normal exit and when playback finishes.
    	settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	
    	
    	super.onCreate(savedInstanceState);
    	// Activity 
        setContentView(R.layout.main);  
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // a bunch of strings to display
        initArrays();   
        
        setContentView(R.layout.main);

        // Get the buttons and table; view vars to be used throughout MA  
        _buttonPlay = findViewById(R.id.imageButtonPlayPause);
        _buttonInfo = findViewById(R.id.infoButton);     
        _seekBar = findViewById(R.id.seekBar1);   
        _textViewMysterySelected = findViewById(R.id.textViewMysterySelected);  
        _textViewRemainingTime = findViewById(R.id.textViewRemainingTime); 
        _textViewTotalTime = findViewById(R.id.textViewTotalTime);
        _spinnerMysteries = findViewById(R.id.spinnerMysteries);
        _viewMain = findViewById(R.id.linearLayoutMain);      
        _appName = getString(R.string.app_name);
        _audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);         
        _sysAudioInterrupt = new SysAudioInterruptListener(this); 
        
        _imageViewPreviousMystery = findViewById(R.id.imageButtonPrev);
        _imageViewNextMystery = findViewById(R.id.imageButtonNext);
         
        // for displaying the individual mysteries
        _m1 = findViewById(R.id.textViewM1);
        _m2 = findViewById(R.id.textViewM2);
        _m3 = findViewById(R.id.textViewM3);
        _m4 = findViewById(R.id.textViewM4);
        _m5 = findViewById(R.id.textViewM5);
              
        // Focus is requested here although nothing plays yet; resumeMedia asks again before each
        // start.
        requestAudioFocus(); 
    }  
  

    
	/**
	 * Asks for lasting focus on the music stream through the shared listener. The result is not
	 * checked, so playback goes ahead whether or not focus is granted.
	 */
	private void requestAudioFocus() 
	{ 
		_audioManager.requestAudioFocus(_sysAudioInterrupt, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN); 
	} 
    
  
    /**
     * Initializes each of the event listeners for the controls in the main view, additionally
     * controls the behavior of ffwd and rewd on a long press of the next and previous buttons.
     */
	private void initializeEventListeners()
	{		
		// A long press on Next fast-forwards while audio plays. The runnable jumps 2000 ms and is
		// rescheduled every 500 ms while the view stays pressed, about four seconds of audio per
		// second held. It stops on release or when the next jump would reach the end; e.g. from
		// 60000 ms, three ticks reach 66000 ms. Returning true consumes the press, so the
		// short-click handler does not also jump a mystery.
		_imageViewNextMystery.setOnLongClickListener(new View.OnLongClickListener() 
        {          
            public boolean onLongClick(View v) 
            {
            	// When audio is not playing, the long press still consumes the event, so nothing
            	// moves at all.
            	if(isPlaying() == false)
        		{
        			return true;
        		}
            	
                final Runnable repeater = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (_imageViewNextMystery.isPressed() == true)
                        {                   	
                        	// ffwd
                        	int totalDuration = _mediaPlayer.getDuration();
                        	int newPosn = _mediaPlayer.getCurrentPosition() + 2000;
                   
                        	if(newPosn < totalDuration)
                        	{
                        		_mediaPlayer.pause();
                        		_mediaPlayer.seekTo(newPosn);
                        		_mediaPlayer.start();
                        		
                        		_imageViewNextMystery.postDelayed(this, 500);
                            }                                          
                        }
                        else
                        {
                            // the button has been released; redraw it
                            _imageViewNextMystery.postInvalidate();
                            _imageViewNextMystery.invalidate();
                        }
                                     
                    }
                };
                _imageViewNextMystery.post(repeater);
                return true;
            }
        });
		
		// A long press on Previous rewinds in the same way, 2000 ms per tick, rescheduled every
		// 500 ms while Previous stays pressed.
		_imageViewPreviousMystery.setOnLongClickListener(new View.OnLongClickListener() 
        {          
            public boolean onLongClick(View v) 
            {
            	if(isPlaying() == false)
        		{
        			return true;
        		}
            	
                final Runnable repeater = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (_imageViewPreviousMystery.isPressed() == true)
                        {                   	
                        	// rewd
                        	int currentPosn = _mediaPlayer.getCurrentPosition();
                   
                        	// Rewinding stops once the position is 2000 ms or less; e.g. from 2500
                        	// ms one tick lands at 500 ms and the next tick does nothing.
                        	if(currentPosn - 2000 > 0)
                        	{
                        	currentPosn = currentPosn - 2000;
                        	_mediaPlayer.pause();
                        	_mediaPlayer.seekTo(currentPosn);
                        	_mediaPlayer.start();
                            
                        	_imageViewNextMystery.postDelayed(this, 500);
                            }                                          
                        }
                        else
                        {
                            // the button has been released; redraw it
                            _imageViewPreviousMystery.postInvalidate();
                            _imageViewPreviousMystery.invalidate();
                        }
                                     
                    }
                };
                _imageViewPreviousMystery.post(repeater);
                return true;	
            }
        });
		
		
		// Short clicks jump to the start of the previous or next mystery.
		_imageViewPreviousMystery.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
              	MoveNextPrevMystery(-1);
            }
        });
		
		_imageViewNextMystery.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	MoveNextPrevMystery(1);
			}
        });
		
		// Shares the menu handler; onOptionsItemSelected never looks at the item it receives, so
		// this always shows the About dialog.
		_buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	onOptionsItemSelected(new InfoMenuItem());
			}
        });
		
		_seekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() 
				{           

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
						{             
							if (fromUser) 
							{  
								// Progress is treated as a percentage of the duration; e.g. 25 on
								// a 1200000 ms track seeks to 300000 ms. Only changes made by the
								// user seek, so the updater's own setProgress calls do not move
								// playback.
								int newposition = (progress * _mediaPlayer.getDuration()) / 100;         
			
								_mediaPlayer.seekTo(newposition);

								setRemainingTimeDisplay();
								
								setCurrentMysteryColorAndImage();
							}           
						}           

					public void onStartTrackingTouch(SeekBar seekBar) {            

					// The flag is set before pausing so that an updater tick still pending does
					// not take the paused player for a finished track.
					_isMachinePaused = true;
					pauseMedia();
                     
                    }           

					public void onStopTrackingTouch(SeekBar seekBar) {       
						
					// resumeMedia starts the player whenever it is stopped, so a drag made while
					// paused ends with audio playing.
					_isMachinePaused = false;
					resumeMedia();		
					}         
				});
			
			_mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() 
			{          
				public void onSeekComplete(MediaPlayer mp) 
				{	      
				}         
			});
			
			_mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() 
			{           
				public boolean onInfo(MediaPlayer mp, int what, int extra) 
				{            
					return true;           
				}         
			});         
			
			_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{          
				public void onCompletion(MediaPlayer mp) 
				{
					// At the end of the track the exit prompt is shown; the app closes only if the
					// user answers Yes.
					onBackPressed();
				}        
			});           

			_mediaPlayer.setOnErrorListener(
					new MediaPlayer.OnErrorListener() {           
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener and no exit prompt appears.
				public boolean onError(MediaPlayer mp, int what, int extra) {            
					return true;            
				}          
			});          
			
			_spinnerMysteries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) 
				{									
						// Labels are matched ignoring case. A label that matches none of the four
						// changes only the highlight refresh below. In each branch,
						// getMysteryIDandUpdateDisplay also sets _mystery and the five titles. The
						// play icon is shown because a newly switched player is stopped.
						String selectionSpinner = parent.getItemAtPosition(position).toString();
						if (selectionSpinner.toLowerCase().equals("the joyful mysteries")) 
						{
							if (shouldSwitchAudio)
							{
								switchAudio(R.raw.j64);
							}
							_textViewMysterySelected.setText(R.string.titleJoyful);
							_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("joyful", "myst_joyful1"));	
							_buttonPlay.setImageResource(R.drawable.ic_media_play);	
						}
						if (selectionSpinner.toLowerCase().equals("the sorrowful mysteries")) 
						{
							if (shouldSwitchAudio)
							{
								 switchAudio(R.raw.s64);
							}
							_textViewMysterySelected.setText(R.string.titleSorrowful);
							_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("sorrowful", "myst_sorrowful1"));
							_buttonPlay.setImageResource(R.drawable.ic_media_play);
						}
						if (selectionSpinner.toLowerCase().equals("the glorious mysteries")) 
						{
							if (shouldSwitchAudio)
							{	
								switchAudio(R.raw.g64);
							}
							_textViewMysterySelected.setText(R.string.titleGlorious);
							_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("glorious", "myst_glorious1"));
							_buttonPlay.setImageResource(R.drawable.ic_media_play);	
						}
						if (selectionSpinner.toLowerCase().equals("the luminous mysteries")) 
						{
							if (shouldSwitchAudio)
							{		
								switchAudio(R.raw.l64);
							}
							_textViewMysterySelected.setText(R.string.titleLuminous);
							_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("luminous", "myst_luminous1"));
							_buttonPlay.setImageResource(R.drawable.ic_media_play);
						}
						
						// Recomputes the highlight for the position now current: 0 after a switch,
						// or the restored position.
						setCurrentMysteryColorAndImage();
						shouldSwitchAudio = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			_buttonPlay.setOnClickListener( new View.OnClickListener()
	        {                     
	            @Override
	            public void onClick(View v) 
	            {
	               togglePlayPause();
	            }
	        });
	}
	
	@Override
	protected void onPause()
	{
	    // Nothing here pauses the player, so audio keeps playing while the activity is in the
	    // background.
	    super.onPause();
	    
	}
   

	// After the UI is created, initialze our event listeners
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
    	
        super.onPostCreate(savedInstanceState);
        
        // didAppAbEnd also loads _quitPos and _mystery, which the resume path uses later.
        if (didAppAbEnd()) 
        {
			initDisplayBasedOnDayOfWeek(true);
		} else
		{
			initDisplayBasedOnDayOfWeek(false);
		}
      
        // Installed on whatever player exists at this point. In the resume path, the dialog's
        // handlers install them again after they replace the player.
        initializeEventListeners();
    }
    
	 //  Menu to use
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	// The only item; selecting it goes to onOptionsItemSelected, which shows About.
    	menu.add("About").setIcon(R.drawable.ic_menu_info_details);
		return true;
	}
	
	
	
    // Implements Activity functions
    @Override
    protected void onDestroy() 
    { 
    	// Dismissed so the dialog window does not outlive the activity.
    	if (this._alertDialog != null)
		{
			this._alertDialog.dismiss();
		}
		
        _mediaPlayer.release();   
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.cancel(NOTIFY_ME_ID);
        }
        
        _sysAudioInterrupt.setIsListening(false);
        _audioManager.abandonAudioFocus(_sysAudioInterrupt);
    	
      	// We need an Editor object to make preference changes.
    	SharedPreferences.Editor editor = settings.edit();
    	// A zero position marks a clean exit, so didAppAbEnd returns false on the next launch and
    	// no resume prompt is shown.
    	editor.putInt("getCurrentPosition", 0); 
    	editor.putString("_mystery", "");
    	
    	// Commit the edits!
    	editor.commit();
    	
      super.onDestroy();                   

    }
    
    
    
    // Info Dialog displayed when the i.e information button clicked.
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
    	// Builds a new About dialog from R.layout.info on every call and shows it without storing
    	// it.
    	LayoutInflater li = LayoutInflater.from(this);
    	View view = li.inflate(R.layout.info, null);
    	
    	// Create the dialog
		AlertDialog.Builder dialogInfo = new AlertDialog.Builder(this);
		 // Set the title
		dialogInfo.setTitle("About");
		
		dialogInfo.setView(view);
		
		// Set the icon
		dialogInfo.setIcon(R.drawable.ic_menu_info_details);
		
		// Set the buttons
		dialogInfo.setPositiveButton("Ok", null);	
		
		// Text in the About view that matches each pattern becomes a link. Linkify puts the given
		// scheme in front of a match unless the match already starts with it.
		Pattern pattern = Pattern.compile("feedback@mail.example");
		Linkify.addLinks((TextView)view.findViewById(R.id.textViewAbout), pattern, "mailto:");
		
		pattern = Pattern.compile("http://link.example/rate");
		Linkify.addLinks((TextView)view.findViewById(R.id.textViewAbout), pattern, "http://link.example/rate");
		
		pattern = Pattern.compile("http://privacy.example/privacy-policy.html");
		Linkify.addLinks((TextView)view.findViewById(R.id.textViewAbout), pattern, "http://privacy.example/privacy-policy.html");
		// Create 
		dialogInfo.create().show(); 
		
		return true;	
	}
    	
    /**
     * Returns true when a nonzero position was saved, and also loads that mystery into _mystery;
     * e.g. a stored 450000 gives true. The value is the last one the updater wrote, at most about
     * a second old.
     */
    private boolean didAppAbEnd()
    {    
    	_quitPos = settings.getInt("getCurrentPosition", 0);
    	if (!(_quitPos == 0)) 
    	{
    		_mystery = settings.getString("_mystery", "");
    		return true;
    	}  	
    	return false;
    }
    
    /**
     * Turns milliseconds into whole seconds, splits them into minutes within the hour and seconds,
     * and pads each to two digits; e.g. 1221500 gives 1221 s, which is "20:21".
     */
    private String formatMStoMMSS(long finalTimerDuration) 
    {
        finalTimerDuration = finalTimerDuration/1000;
        int minutes = (int) ((finalTimerDuration % 3600) / 60);
        int seconds = (int) (finalTimerDuration % 60);  
        String minutesString = "";
        String secondsString = "";

        if (minutes < 10) {
        	minutesString += "0" + minutes;
        } else {
        	minutesString += minutes;
        }

        if (seconds < 10) {
        	secondsString = secondsString + "0" + seconds;
        } else {
        	secondsString += seconds;
        }

        return minutesString + ":" + secondsString;
    }
    
    /**
     * Besides the lookup, this sets _mystery and the five titles through setMysteryDisplay. Names
     * look like "myst_joyful1"; getIdentifier returns 0 when no drawable has that name.
     */
    private int getMysteryIDandUpdateDisplay(String mType, String mID)
    {  	    
			//look up the drawable ID by name
			setMysteryDisplay(mType);
		return getResources().getIdentifier(mID, "drawable", "org.prinoren.android.rosary");
    }
    
	/**
	 * Six times in milliseconds for the current track: entry 0 is the start and entries 1 to 5 are
	 * where mysteries 1 to 5 begin. If _mystery matches none of the four names, all six stay 0.
	 * E.g. joyful at 400000 ms lies between 395500 and 657500, which is the 2nd mystery.
	 */
	private int[] getTableVals()
	{	
		int[] tablevals = new int[6];
		if (_mystery == "sorrowful")
		{
			//start times in milliseconds
			tablevals[0] = 0;
			tablevals[1] = 121000;
			tablevals[2] = 389500;
			tablevals[3] = 638000;
			tablevals[4] = 887000;
			tablevals[5] = 1149500;
		}

		if (_mystery == "joyful")
		{
			//start times in milliseconds
			tablevals[0] = 0;
			tablevals[1] = 114000;
			tablevals[2] = 395500;
			tablevals[3] = 657500;
			tablevals[4] = 940000;
			tablevals[5] = 1221500;
		}
		
		if (_mystery == "luminous")
		{
			//start times in milliseconds
			tablevals[0] = 0;
			tablevals[1] = 118000;
			tablevals[2] = 396000;
			tablevals[3] = 664500;			
			tablevals[4] = 915000;
			tablevals[5] = 1188000;
		}
		
		if (_mystery == "glorious")
		{
			//start times in milliseconds
			tablevals[0] = 0;
			tablevals[1] = 101500;
			tablevals[2] = 343500;
			tablevals[3] = 591000;
			tablevals[4] = 831000;
			tablevals[5] = 1050000;
		}
		return tablevals;
	}

    /**
     * Initializes string array for the 5 decades per mystery for the Rosary..
     */
    private void initArrays()
    {	
        // Must run before setMysteryDisplay copies these into the text views; onCreate calls it
        // before any display is set.
        sorrowfulMysteries[0] = "The Agony in the Garden";
    	sorrowfulMysteries[1] = "The Scourging at the Pillar";
    	sorrowfulMysteries[2] = "The Crowning with Thorns";
    	sorrowfulMysteries[3] = "The Carrying of the Cross";
    	sorrowfulMysteries[4] = "The Crucifixion and Death of Jesus";    	
    	
    	joyfulMysteries[0] = "The Annunciation";
    	joyfulMysteries[1] = "The Visitation";
    	joyfulMysteries[2] = "The Birth of Jesus";
    	joyfulMysteries[3] = "The Presentation in the Temple";
    	joyfulMysteries[4] = "The Finding in the Temple";
    	
    	gloriousMysteries[0] = "The Resurrection of Jesus";
    	gloriousMysteries[1] = "The Ascension of Jesus";
    	gloriousMysteries[2] = "The Descent of the Holy Spirit";
    	gloriousMysteries[3] = "The Assumption of Mary";
    	gloriousMysteries[4] = "The Coronation of Mary";
    	
    	luminousMysteries[0] = "The Baptism of The Lord";
    	luminousMysteries[1] = "The Wedding of Cana";
    	luminousMysteries[2] = "The Proclamation of the Kingdom";
    	luminousMysteries[3] = "The Transfiguration";
    	luminousMysteries[4] = "The Institution of the Eucharist";
    }

	/**
	 * Runs when the user answers Yes to the resume prompt. It rebuilds the player and display for
	 * the saved mystery. Spinner indexes are joyful 0, sorrowful 1, glorious 2 and luminous 3, the
	 * same mapping the weekday path uses.
	 */
	private void initDisplayBasedOnAbEnd() 
	{		
		String title = null;
		int spinnerVal = 0;
		
		_mystery = settings.getString("_mystery", "");
		
		// use the _mystery that was backed up
		if(_mystery.compareToIgnoreCase("joyful") == 0)
    	{	
    		title = (String) getText(R.string.titleJoyful);
    		_mediaPlayer.release();
    		_mediaPlayer = MediaPlayer.create(this, R.raw.j64); 	
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("joyful", "myst_joyful1"));	
    	}
		if(_mystery.compareToIgnoreCase("luminous") == 0)
    	{	
    		title = (String) getText(R.string.titleLuminous);
    		_mediaPlayer.release();
    		_mediaPlayer = MediaPlayer.create(this, R.raw.l64);
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("luminous", "myst_luminous1"));	
			spinnerVal = 3;
    	}
		if(_mystery.compareToIgnoreCase("sorrowful") == 0)
    	{	
    		title = (String) getText(R.string.titleSorrowful);
    		_mediaPlayer.release();
    		_mediaPlayer = MediaPlayer.create(this, R.raw.s64);
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("sorrowful", "myst_sorrowful1"));	
			spinnerVal = 1;
    	}
		if(_mystery.compareToIgnoreCase("glorious") == 0)
    	{	
    		title = (String) getText(R.string.titleGlorious);
    		_mediaPlayer.release();
    		_mediaPlayer = MediaPlayer.create(this, R.raw.g64);  	
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("glorious", "myst_glorious1"));	
			spinnerVal = 2;
    	}
		
		// _quitPos was loaded by didAppAbEnd during onPostCreate.
		_mediaPlayer.seekTo(this._quitPos);
		// The new player needs the listeners too, completion above all, which raises the exit prompt.
		initializeEventListeners();
		// Cleared before setSelection so the spinner callback it triggers keeps the restored
		// player and position instead of loading fresh audio. That callback sets it back to true.
		// An unchanged selection triggers no callback, so then it stays true.
		shouldSwitchAudio = _spinnerMysteries.getSelectedItemPosition() == spinnerVal;
		_textViewMysterySelected.setText(title);
		_spinnerMysteries.setSelection(spinnerVal);
			
		// pauseMedia does nothing on a player that has not started. resumeMedia then requests
		// focus, starts playback and begins the progress loop, so the session continues as soon as
		// Yes is tapped.
		pauseMedia();
		resumeMedia();
	}
    
	/**
	 * With true, this only shows the resume prompt, and the dialog's buttons choose the display.
	 * With false, it releases the current player and loads the track for today.
	 */
	private void initDisplayBasedOnDayOfWeek(boolean appABended) 
	{
		String title = null;
		int spinnerVal = 0;
		if (appABended )
		{
			handleAbEnd();	
		} else 
		{
			_mediaPlayer.release();
	    	// getDay counts from 0 for Sunday to 6 for Saturday in local time. Each value from 0
	    	// to 6 falls in exactly one branch; e.g. Thursday (4) gives luminous and spinner index
	    	// 3.
	    	int day = new Date().getDay();
	    	if ((day == 1) || (day == 6)) //monday || saturday
	    	{
	    		title = (String) getText(R.string.titleJoyful);
	    		_mediaPlayer = MediaPlayer.create(this, R.raw.j64); 	
				_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("joyful", "myst_joyful1"));	
				setRemainingTimeDisplay();
	    	} 
	    	if (day == 4) //thursday
	    	{
	    		title = (String) getText(R.string.titleLuminous);
	    		_mediaPlayer = MediaPlayer.create(this, R.raw.l64);
				_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("luminous", "myst_luminous1"));	
				setRemainingTimeDisplay();
				spinnerVal = 3;
	    	}
	     	if ((day == 2) || (day == 5)) //tuesday || friday
	    	{
	    		title = (String) getText(R.string.titleSorrowful);
	    		_mediaPlayer = MediaPlayer.create(this, R.raw.s64);
				_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("sorrowful", "myst_sorrowful1"));	
				setRemainingTimeDisplay();
				spinnerVal = 1;
	    	}
	    	if ((day == 3) || (day == 0)) //wednesday || sunday
	    	{
	    		title = (String) getText(R.string.titleGlorious);
	    		_mediaPlayer = MediaPlayer.create(this, R.raw.g64);  	
				_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay("glorious", "myst_glorious1"));	
				setRemainingTimeDisplay();
				spinnerVal = 2;
	    	}
	    	   	  
			_textViewMysterySelected.setText(title);
			// This fires the spinner callback, which leaves the new player in place while
			// shouldSwitchAudio is still false.
			_spinnerMysteries.setSelection(spinnerVal);
		}		
	}
	  
	public boolean isHumanPaused()
	{
		return _isHumanPaused;
	}
	
	public boolean isMachinePaused()
	{
		return _isMachinePaused;
	}
	
	/**
	 * Lets other classes mark a pause that the progress loop must not treat as the end of the
	 * track.
	 */
	public void setMachinePaused(boolean val)
	{
		_isMachinePaused = val;
	}
	
	public boolean isPlaying() 
	{
		return _mediaPlayer.isPlaying();
	}  
	
	/**
	 * Jumps to the start of the mystery before or after the one containing the current position.
	 * The spans use strict comparisons: before tablevals[1] counts as 0 and after tablevals[5]
	 * counts as 5. The result is clamped to 0 to 5. E.g. joyful at 400000 ms is span 2; Next seeks
	 * to 657701 and Previous to 114201.
	 */
	private void MoveNextPrevMystery(int increment)
    {
		int[] tablevals = getTableVals();
 	
       	int currentPosn = _mediaPlayer.getCurrentPosition();
    	int calc = 0;
    	
    	if ((currentPosn > tablevals[1]) && (currentPosn < tablevals[2])) // within the 1st mystery
    	{
    		calc = 1;
    	}
    	if ((currentPosn > tablevals[2]) && (currentPosn < tablevals[3])) // within the 2nd mystery
    	{
    		calc = 2;
    	}
    	if ((currentPosn > tablevals[3]) && (currentPosn < tablevals[4])) // within the 3rd mystery
    	{
    		calc = 3;
    	}
    	if ((currentPosn > tablevals[4]) && (currentPosn < tablevals[5])) // within the 4th mystery
    	{
    		calc = 4;
    	}
    	if (currentPosn > tablevals[5]) // within the 5th mystery
    	{
    		calc = 5;
    	}
    	// user hit previous; go back a position
    	if (increment == -1)
    	{
        	calc = calc - 1;
        	if (calc == -1)
        		calc = 0;
    	}

    	// user hit next; go forward a position
    	if (increment == 1)
    	{
        	calc = calc + 1;
        	if (calc == 6)
        		calc = 5;
    	}
    	
    	currentPosn = tablevals[calc];
    	// The 201 ms offset puts the new position strictly inside its span, so the strict
    	// comparisons above find it on the next press rather than falling back to 0.
    	currentPosn = currentPosn + 201;
    	
    	_mediaPlayer.seekTo(currentPosn);     	
    	
    	setRemainingTimeDisplay();
    
		setCurrentMysteryColorAndImage();
	
		// Percentage of the track, cut down to a whole number, in the same 0 to 100 scale the seek
		// bar listener reads back.
		int SeekProg = (int)(((float)_mediaPlayer.getCurrentPosition() / _mediaPlayer.getDuration()) * 100);
		_seekBar.setProgress(SeekProg);
	}
	
	/**
	 * Shows a prompt that cannot be cancelled. Yes restores the saved session; No loads today's
	 * track and installs the listeners on the new player. The dialog is kept so onDestroy can
	 * dismiss it.
	 */
	public void handleAbEnd()
	{ 
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 		
		builder.setMessage(getText(R.string.abEndYesNo)) 
		       .setCancelable(false) 
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		       { 
		           public void onClick(DialogInterface dialog, int id) 
		           { 
		        	   initDisplayBasedOnAbEnd();
		           } 
		       }) 
		       .setNegativeButton("No", new DialogInterface.OnClickListener() 
		       { 
		           public void onClick(DialogInterface dialog, int id) 
		           { 
		        	   initDisplayBasedOnDayOfWeek(false);
		        	   initializeEventListeners();
		        	   dialog.cancel(); 
		           } 
		       }); 
		       
		this._alertDialog = builder.create();
		this._alertDialog.show(); 
		
		return;
	}
	
	@Override
	public void onBackPressed() 
	{
		// The exit confirmation is shown in every case; only Yes finishes.
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage(getText(R.string.exitAppMessage)) 
		.setCancelable(false) 
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	    { 
		 	 public void onClick(DialogInterface dialog, int id) 
			 { 
		 		// finish leads to onDestroy, which clears the saved position so the next launch
		 		// does not offer to resume.
		 		finish();
			} 
		}) 
	  	.setNegativeButton("No", new DialogInterface.OnClickListener() 
	  	{ 
	  		public void onClick(DialogInterface dialog, int id) 
	  		{ 
	  			dialog.cancel(); 
	  		} 
	  	});
		  	    	
	  	this._alertDialog = builder.create();
	  	this._alertDialog.show(); 
	}
	
   /**
    * Acts only while playing and leaves the pause flags alone; callers set _isHumanPaused or
    * _isMachinePaused themselves. The progress loop stops on its next tick because the player is
    * no longer playing.
    */
   protected void pauseMedia() 
   {
       if (_mediaPlayer.isPlaying())
       {
    	   _mediaPlayer.pause();

    	   _buttonPlay.setImageResource(R.drawable.ic_media_play);
       }
   } 
   

   /**
    * Each tick saves the session, sets the seek bar to the percentage played and refreshes the
    * time and the highlight. E.g. 600000 ms of 1200000 gives 50. The next tick is scheduled only
    * while audio plays. If any step throws, the exception is printed and no further tick is
    * scheduled.
    */
   private void primarySeekBarProgressUpdater() 
   {
		try {
			   
			   savePrefs();
			   
               int SeekProg = (int)(((float)_mediaPlayer.getCurrentPosition() / _mediaPlayer.getDuration()) * 100);
               _seekBar.setProgress(SeekProg);

               setRemainingTimeDisplay();
               
               setCurrentMysteryColorAndImage();
                
               if (_mediaPlayer.isPlaying())
               {
   			        Runnable nextUpdate = new Runnable() 
   			        {
   				        public void run() 
   				        {
   				        	primarySeekBarProgressUpdater();
   				        }
   			        };
   				    _handler.postDelayed(nextUpdate,1000);
               }
               else if(!isHumanPaused() && !isMachinePaused())
               {
            	   // playback has finished; reset the display and the saved position
            	   _buttonPlay.setImageResource(R.drawable.ic_media_play);
            	   _seekBar.setProgress(0);
            	   SharedPreferences.Editor editor = settings.edit();
            	   editor.putInt("getCurrentPosition", 0);  
            	   editor.putString("_mystery", "");
            	   editor.commit();
            	   
            	   setCurrentMysteryColorAndImage();
               }
           }
           catch (Exception e) 
           {
           	e.printStackTrace();
           }
       
   }

   
   /**
    * Only acts when the player is stopped. It asks for focus, starts playback, shows the pause
    * icon, turns the interrupt listener on, and runs the first updater tick right away, which
    * keeps the loop going.
    */
   protected void resumeMedia() 
   {
	   if (!_mediaPlayer.isPlaying())
       {
		   requestAudioFocus();
    	
		   _mediaPlayer.start();
    				
		   _buttonPlay.setImageResource(R.drawable.ic_media_pause);

		   _sysAudioInterrupt.setIsListening(true);
    			
		   primarySeekBarProgressUpdater();
       }                   
   }

   /**
    * Called on every updater tick. commit writes synchronously, and a failure is only printed.
    */
   private void savePrefs()
   {
		try {
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("getCurrentPosition", _mediaPlayer.getCurrentPosition());  
			editor.putString("_mystery", _mystery);
			editor.commit();
			
			

		} catch (Exception e) {
			e.printStackTrace();
		} 
   }

   /**
    * Moves back by offset milliseconds only when the position is past it; e.g. 100 at 5000 ms
    * gives 4900 ms, while at 80 ms nothing changes.
    */
   protected void setAudioBack(int offset) 
   {
       int currentPosn = _mediaPlayer.getCurrentPosition();
       if (currentPosn > offset)
       {
           _mediaPlayer.seekTo((currentPosn - offset));
       }
   }
   
   /**
    * Shows the current mystery in gray bold, with the others in black, and sets the matching
    * background "myst_" + _mystery + n. The checks are independent and include their boundaries,
    * so at an exact start time the later block runs last and wins; e.g. at tablevals[2] the 2nd
    * mystery is shown. Each block also re-sets the titles through getMysteryIDandUpdateDisplay.
    */
   void setCurrentMysteryColorAndImage()
   {
		int[] tablevals = getTableVals();
		int currentPosition = _mediaPlayer.getCurrentPosition();

		// During the intro before the 1st mystery, no title is highlighted and the 1st image is
		// shown.
		if (currentPosition <= tablevals[1])
		{
			setMysteryTextAllRegular();
			setTextColor();
			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(_mystery, "myst_" + _mystery + "1"));	
		}
		if (currentPosition >= tablevals[1]) // 1st mystery
		{
			if (_mediaPlayer.getCurrentPosition() <= tablevals[2]) // 1st mystery
			{
				setMysteryTextAllRegular();
				_m1.setTextColor(Color.GRAY);
				_m1.setTypeface(Typeface.DEFAULT_BOLD);
				_m2.setTextColor(Color.BLACK);
				_m3.setTextColor(Color.BLACK);
	    		_m4.setTextColor(Color.BLACK);
	    		_m5.setTextColor(Color.BLACK);
	    		_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(_mystery, "myst_" + _mystery + "1"));	
				}
	    	}
		if (currentPosition >= tablevals[2]) // 2nd mystery
		{
				if (_mediaPlayer.getCurrentPosition() <= tablevals[3]) // 2nd mystery
				{
					setMysteryTextAllRegular();
						_m1.setTextColor(Color.BLACK);
						_m2.setTextColor(Color.GRAY);
						_m2.setTypeface(Typeface.DEFAULT_BOLD);
		    			_m3.setTextColor(Color.BLACK);
		    			_m4.setTextColor(Color.BLACK);
		    			_m5.setTextColor(Color.BLACK);
		    			_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(_mystery, "myst_" + _mystery + "2"));	
					}
		    	}
		if (currentPosition >= tablevals[3]) // 3rd mystery
		{
					if (_mediaPlayer.getCurrentPosition() <= tablevals[4]) // 3rd mystery
					{
						setMysteryTextAllRegular();
						_m1.setTextColor(Color.BLACK);
						_m2.setTextColor(Color.BLACK);
			    		_m3.setTextColor(Color.GRAY);	
			    		_m3.setTypeface(Typeface.DEFAULT_BOLD);
			    		_m4.setTextColor(Color.BLACK);
			    		_m5.setTextColor(Color.BLACK);
			    		_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(_mystery, "myst_" + _mystery + "3"));	
						}
			    	}
		if (currentPosition >= tablevals[4]) // 4th mystery
		{
						if (_mediaPlayer.getCurrentPosition() <= tablevals[5]) // 4th mystery
						{
							setMysteryTextAllRegular();
							_m1.setTextColor(Color.BLACK);
							_m2.setTextColor(Color.BLACK);
				    		_m3.setTextColor(Color.BLACK);
				    		_m4.setTextColor(Color.GRAY);
				    		_m4.setTypeface(Typeface.DEFAULT_BOLD);
				    		_m5.setTextColor(Color.BLACK);
				    		_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(_mystery, "myst_" + _mystery + "4"));	
							}
			    	}
		if (currentPosition >= tablevals[5]) // 5th mystery to the end
		{
							setMysteryTextAllRegular();
							_m1.setTextColor(Color.BLACK);
							_m2.setTextColor(Color.BLACK);
				    		_m3.setTextColor(Color.BLACK);
				    		_m4.setTextColor(Color.BLACK);
				    		_m5.setTextColor(Color.GRAY);
				    		_m5.setTypeface(Typeface.DEFAULT_BOLD);
				    		_viewMain.setBackgroundResource(getMysteryIDandUpdateDisplay(_mystery, "myst_" + _mystery + "5"));	
		}
   }
   
	/**
	 * Sets _mystery before matching, so another value still becomes the current mystery but leaves
	 * the five texts as they were.
	 */
	private void setMysteryDisplay(String type)
	{
		_mystery = type;
		
		if (type == "sorrowful")
		{
	    	_m1.setText(sorrowfulMysteries[0]);
	    	_m2.setText(sorrowfulMysteries[1]);
	    	_m3.setText(sorrowfulMysteries[2]);
	    	_m4.setText(sorrowfulMysteries[3]);
	    	_m5.setText(sorrowfulMysteries[4]);
		} 
		if (type == "joyful")
		{
	    	_m1.setText(joyfulMysteries[0]);
	    	_m2.setText(joyfulMysteries[1]);
	    	_m3.setText(joyfulMysteries[2]);
	    	_m4.setText(joyfulMysteries[3]);
	    	_m5.setText(joyfulMysteries[4]);
		}  
		if (type == "glorious")
		{
	    	_m1.setText(gloriousMysteries[0]);
	    	_m2.setText(gloriousMysteries[1]);
	    	_m3.setText(gloriousMysteries[2]);
	    	_m4.setText(gloriousMysteries[3]);
	    	_m5.setText(gloriousMysteries[4]);
		}  
		if (type == "luminous")
		{	
	    	_m1.setText(luminousMysteries[0]);
	    	_m2.setText(luminousMysteries[1]);
	    	_m3.setText(luminousMysteries[2]);
	    	_m4.setText(luminousMysteries[3]);
	    	_m5.setText(luminousMysteries[4]);
		}
	}
	
	/**
	 * Clears any earlier bold before one title is set bold.
	 */
	private void setMysteryTextAllRegular()
	{
		_m1.setTypeface(Typeface.DEFAULT);
		_m2.setTypeface(Typeface.DEFAULT);
		_m3.setTypeface(Typeface.DEFAULT);
		_m4.setTypeface(Typeface.DEFAULT);
		_m5.setTypeface(Typeface.DEFAULT);
	}

    /**
     * Shows the elapsed position and the total duration, each after a line break. Although the
     * field is named for remaining time, it shows elapsed time. On an exception, the error is
     * printed and the old text remains.
     */
    private void setRemainingTimeDisplay()
    {
    	try 
      	{
            String RemainingTimeText = "\n" + formatMStoMMSS(_mediaPlayer.getCurrentPosition());
        	String TotalTimeText = "\n" + formatMStoMMSS(_mediaPlayer.getDuration());
        	_textViewRemainingTime.setText(RemainingTimeText);
        	_textViewTotalTime.setText(TotalTimeText);
  	
      	} catch (Exception e) {
			e.printStackTrace();
		}  	
    }
    
	/**
	 * Sets all five titles to black; only the intro case calls it.
	 */
	private void setTextColor()
	{
			_m1.setTextColor(Color.BLACK);
	    	_m2.setTextColor(Color.BLACK);
			_m3.setTextColor(Color.BLACK);
			_m4.setTextColor(Color.BLACK);
			_m5.setTextColor(Color.BLACK);
	}
	
	/**
	 * Replaces the player with one for audioResource. The old one is first stopped and reset if it
	 * is playing or was paused by the user, then released. Listeners are installed again because
	 * MediaPlayer listeners belong to the old instance. The interrupt listener stays off until
	 * resumeMedia turns it on.
	 */
	private void switchAudio(int audioResource)
	{
		// _isHumanPaused is not changed here; the next play through togglePlayPause clears it.
		if (!_mediaPlayer.isPlaying() && !_isHumanPaused) 
		{	
			_mediaPlayer.release();
			_mediaPlayer = MediaPlayer.create(this, audioResource);  
			setRemainingTimeDisplay();
			_seekBar.setProgress(0);
		
			_sysAudioInterrupt.setIsListening(false);
			initializeEventListeners();
		} else
		{
			_mediaPlayer.stop();
			_mediaPlayer.reset();
			_mediaPlayer.release();
			_mediaPlayer = MediaPlayer.create(this, audioResource);
			setRemainingTimeDisplay();
			_seekBar.setProgress(0);
			
			_sysAudioInterrupt.setIsListening(false);
			initializeEventListeners();
		}
	}
	
	/**
	 * Pauses and marks a user pause, or clears the mark, steps back 100 ms and resumes; e.g.
	 * paused at 30000 ms, playback starts again at 29900 ms.
	 */
	private void togglePlayPause()
	{
		if (_mediaPlayer.isPlaying()) 
		{
			
			pauseMedia();
			// Set after pauseMedia, but both run on the main thread before the pending updater
			// tick, so that tick sees the flag and does not reset the display as if the track had
			// ended.
			_isHumanPaused = true;
		} else
		{
			_isHumanPaused = false;
			setAudioBack(100); 
			resumeMedia();
       }
	}
}
