/*
 * Maps URLs to files inside one directory, which is chosen from the context and the storage state
 * at construction, and can empty that directory.
 */
package app.game2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirectory
{
	private File dir;
	
	public CacheDirectory(Context ctx, boolean inExternalMemory)
    {		
		if(inExternalMemory)
		{
			dir = ctx.getFilesDir();			
		}
		else
		{			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			    dir = ctx.getExternalFilesDir(null);			
			else			
				dir = ctx.getCacheDir();
		}		
    }
		
	public void clear()
    {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory is missing or unreadable, and then nothing is
        // deleted.
        if (files == null) return;
        for (File f:files) f.delete();
    }

	public File fileFor(String url)
    { 
		// The name is the URL's decimal hash code, so URLs with equal hash codes share one file.
		String filename = String.valueOf(url.hashCode());
        return new File(dir, filename);
    }
}
