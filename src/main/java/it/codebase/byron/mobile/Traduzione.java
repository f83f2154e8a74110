/*
 * Looks up a string resource by its name at run time; an unknown name gives id 0, which getString
 * rejects with an exception.
 */
package it.codebase.byron.mobile;

import android.app.Application;
import android.content.Context;

public class Traduzione extends Application{

	public static String get(String key, Context context){
		 String mPackageName = context.getPackageName();
		 int value = context.getResources().getIdentifier(key, "string", mPackageName);
		 return context.getString(value);
	}
}
