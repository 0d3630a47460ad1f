/*
 * Looks up Android resource IDs by name through reflection on the generated R class. It returns
 * -1, or null for strings, when an input is missing or the lookup fails.
 */
package com.tellatra.gamebuzzer;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceIdHelper {

   public static int getResourceId(Context context, String classType, String resName) {
      int id = -1;
      
      if (context != null && !TextUtils.isEmpty(classType) && !TextUtils.isEmpty(resName)) {
         try {
            // E.g. type "drawable" in package com.tellatra.gamebuzzer loads class
            // com.tellatra.gamebuzzer.R$drawable, so R must sit in a Java package equal to the
            // app's package name.
            String ridName = context.getPackageName() + ".R$" + classType;
            Class ridClass = Class.forName(ridName);
            Field field = ridClass.getField(resName);
            id = field.getInt(ridClass);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return id;
   }

   public static String getCustomVarInStringResource(Context context, String resName) {
      String res = null;
      int id = getResourceId(context, "string", resName);
      if (id != -1) {
         res = context.getString(id);
	}
      
      return res;
   }
}
