/*
 * Lets the user correct the start and the closing moment of a visit passed in the Intent, then
 * saves it back through DbVisite. onResume loads the start into date_visita and timeApertura and
 * the closing moment, start plus durata_in_minuti, into date and time. It also records each
 * picker's minute as the baseline for snapping. Both time pickers share one listener that rounds
 * minutes to multiples of 5 through updateDisplay. salva rebuilds both moments from the pickers,
 * stores the new start, turns the gap into a duration in minutes, appends a note naming the
 * operator, and finishes with result code 100.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Visita;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CambiaDataChiusura extends Activity
{
	private TimePicker time;
	private DatePicker date;
	private Button salvaButton;
	private SharedPreferences pref;
	private TimePicker timeApertura;
	private DatePicker date_visita;
	private Visita visita;
	private DbVisite dbvisite;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		dbvisite = new DbVisite(this);
		
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		
		setContentView(R.layout.modifica_data);
		
		// The launching Intent must carry a Visita under "visita"; without extras this line
		// throws, and both onResume and salva rely on visita being set.
		visita = (Visita) getIntent().getExtras().get("visita");
		
				
		salvaButton=(Button) findViewById(R.id.cambiabutton1);
		salvaButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				salva();
			}
		});
		
		
		time=(TimePicker)findViewById(R.id.timePicker1);
		time.setIs24HourView(true);
		
		timeApertura=(TimePicker)findViewById(R.id.timePicker2);
		timeApertura.setIs24HourView(true);
		
		date=(DatePicker)findViewById(R.id.datePicker1);
		
		date_visita=(DatePicker)findViewById(R.id.datePicker);
		
		dbvisite = new DbVisite(this);
	}
	protected void salva()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm");
		
		
		// Starts from the current time, so seconds and milliseconds come from now; open is cloned
		// from it, so they cancel out in tempochiusura.
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.DAY_OF_MONTH, date.getDayOfMonth());
		cal.set(Calendar.MONTH, date.getMonth());
		cal.set(Calendar.YEAR, date.getYear());
		cal.set(Calendar.MINUTE, time.getCurrentMinute());
		cal.set(Calendar.HOUR_OF_DAY, time.getCurrentHour());
		
		Calendar open = (Calendar) cal.clone();
		open.set(Calendar.DAY_OF_MONTH, date_visita.getDayOfMonth());
		open.set(Calendar.MONTH, date_visita.getMonth());
		open.set(Calendar.YEAR, date_visita.getYear());
		open.set(Calendar.HOUR_OF_DAY,timeApertura.getCurrentHour());
		open.set(Calendar.MINUTE,timeApertura.getCurrentMinute());

		
		visita.setData(open.getTime());
				
		String duratavolutadallutente = visita.getDurata_in_minuti();
		
		// New start plus the previously stored duration, shown in the note as the first date next
		// to the chosen close.
		Calendar nuova_data_inizio_sperimentale = new GregorianCalendar();
		nuova_data_inizio_sperimentale.setTime(visita.getData());
		if(duratavolutadallutente!=null && !"".equals(duratavolutadallutente))
		{
			nuova_data_inizio_sperimentale.add(Calendar.MINUTE, Integer.parseInt(duratavolutadallutente));
		}
		
		
		// Example: a start of 10:00 and a close of 11:30 on the same day give 5,400,000 ms, saved
		// below as "90"; a close before the start gives a negative count.
		long tempochiusura = cal.getTime().getTime() - visita.getData().getTime();
		
		
		
		
		getResources().getString(R.string.data_chiusura1);
		
		// The operator name comes from the same preferences file ByronMobile reads, defaulting to
		// an empty string.
		String operatore = pref.getString("username", "");
		
		// Earlier closing notes are kept, and the new text goes after a newline when they hold any
		// non-blank content.
		String bb = visita.getNote_chiusura();
		if(bb==null)
		{
			bb = "";
		}
		if(bb.trim().length()>0)
		{
			bb = bb+"\n";
		}
		
		String second = bb+getResources().getString(R.string.operatore)+": "+operatore+"."+getResources().getString(R.string.data_chiusura2,sdf.format(nuova_data_inizio_sperimentale.getTime()),sdf.format(cal.getTime()));
		
		
		
		
		visita.setNote_chiusura(second);
		// Integer division drops any remainder, though both calendars share seconds and
		// milliseconds, so the gap is already whole minutes.
		visita.setDurata_in_minuti((tempochiusura/1000/60)+"");
		visita.setTrasmesso(null);
		
		dbvisite.insert(visita);
		
		Toast.makeText(this, getResources().getString(R.string.data_chiusura3), 2000).show();
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Code 100 is what the calling activity receives as the result once this one finishes.
		setResult(100);
		
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
				
		// Same derivation as in salva: the close shown is start plus durata_in_minuti, or the
		// start itself when the duration is null or empty; a non-numeric duration makes parseInt
		// throw.
		String duratavolutadallutente = visita.getDurata_in_minuti();
		
		Calendar c = new GregorianCalendar();
		c.setTime(visita.getData());
		
		Calendar cal = new GregorianCalendar();
		cal.setTime(visita.getData());
		if(duratavolutadallutente!=null && !"".equals(duratavolutadallutente))
		{
			cal.add(Calendar.MINUTE, Integer.parseInt(duratavolutadallutente));
		}
		
		
		time.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(cal.get(Calendar.MINUTE));
		date.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		
		
		date_visita.updateDate(c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		
		// cal is reset to the start so timeApertura shows the start time, not the closing time.
		cal.setTime(visita.getData());
		timeApertura.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timeApertura.setCurrentMinute(cal.get(Calendar.MINUTE));
		
	
		
		
		
		
		
		
		
		timeApertura.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() 
		{
		    @Override
		    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
		    {
		    	Log.e("DEBUG", ""+hourOfDay);
		    	Log.e("DEBUG", ""+minute);
		    }
		});
		
		timeApertura.setOnTimeChangedListener(mStartTimeChangedListener);
		time.setOnTimeChangedListener(mStartTimeChangedListener);
		
		// Baselines for the direction test in updateDisplay; they must match the pickers before
		// any change event arrives.
		minApertura = timeApertura.getCurrentMinute();
		minChiusura = time.getCurrentMinute();
		
	}
	/**
	 * Last snapped minute of each picker, kept in the range 0 to 55.
	 */
	private int minApertura = 0;
	private int minChiusura = 0;
	/**
	 * Tells the pickers apart by identity: timeApertura gets what 0, the closing picker what 1.
	 */
	private TimePicker.OnTimeChangedListener mStartTimeChangedListener = new TimePicker.OnTimeChangedListener() 
	{
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
        {
        	if(view==timeApertura)
        	{
        		updateDisplay(view, hourOfDay, minute, 0);
        	}
        	else
        	{
        		updateDisplay(view, hourOfDay, minute, 1);
        	}
        }
    };
	
	
    /**
     * Installed while updateDisplay writes to a picker, so its own setCurrentHour and
     * setCurrentMinute calls do not re-enter updateDisplay.
     */
    private TimePicker.OnTimeChangedListener mNullTimeChangedListener = new TimePicker.OnTimeChangedListener() 
	{	
	    @Override
	    public void onTimeChanged(TimePicker view, int hourOfDay,int minute) {
	    }
	};
	 
    // Snaps the minute to a multiple of 5 in the direction the user moved it; 60 carries to the next hour
    private void updateDisplay(TimePicker view,int hourOfDay, int minute,int what) 
    {
    	if(what == 0)
    	{
        	// A rise above the baseline rounds up and anything else rounds down, with 59 after a
        	// baseline of 0 taken as wrapping backwards. Example: baseline 10 and a pick of 11
        	// give 15, a pick of 9 gives 5, and baseline 0 with 59 gives 55.
        	if(minute>minApertura && !(minApertura==0 && minute==59))
        	{
        		while(minute%5!=0)
        		{
        			minute++;
        		}
        	}
        	else
        	{
	           	while(minute%5!=0)
	        	{
	           		minute--;
	        	}
        	}
        	// Stored modulo 60, so a carry into the next hour leaves a baseline of 0.
        	minApertura=minute%60;
            view.setOnTimeChangedListener(mNullTimeChangedListener);
            if(minute==60)
            	view.setCurrentHour((hourOfDay+1)%24);
            view.setCurrentMinute(minute%60);
            view.setOnTimeChangedListener(mStartTimeChangedListener);
    	}
    	else
    	{
    		// Same rule for the closing picker, measured against minChiusura.
    		if(minute>minChiusura && !(minChiusura==0 && minute==59))
        	{
        		while(minute%5!=0)
        		{
        			minute++;
        		}
        	}
        	else
        	{
	           	while(minute%5!=0)
	        	{
	           		minute--;
	        	}
        	}
        	minChiusura=minute%60;
            view.setOnTimeChangedListener(mNullTimeChangedListener);
            if(minute==60)
            	view.setCurrentHour((hourOfDay+1)%24);
            view.setCurrentMinute(minute%60);
            view.setOnTimeChangedListener(mStartTimeChangedListener);
    	}
    }
}
