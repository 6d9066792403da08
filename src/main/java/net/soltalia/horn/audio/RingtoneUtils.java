package net.soltalia.horn.audio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

import net.soltalia.horn.R;
import net.soltalia.horn.config.Constants;
import net.soltalia.horn.utils.Logger;

/**
 * Writes ringtone WAV files into one fixed directory and registers them with MediaStore.
 */
public class RingtoneUtils {

	private static Logger log = new Logger(Constants.LOG_LEVEL, Constants.LOG_TAG, "RingtoneHelper");
	
	/**
	 * A name maps to "<name>.wav" in that directory. Every call also creates the directory if it
	 * is missing.
	 */
	public static File getRingtoneFile(String fileName) {
		
		File file = new File("/sdcard/media/ringtone", String.format("%s.wav", fileName));
		new File(file.getParent()).mkdirs();
		
		return file;
	}
	
	/**
	 * Copies a raw resource byte for byte. Returns false on an IO error, which is logged, and
	 * deletes the partial file.
	 */
	public static boolean copyRawToRingtone(Context context, int resId, String fileName) {
		
		File f = getRingtoneFile(fileName);
		InputStream is = null;
		FileOutputStream output = null;
		
		try {
			
			Resources res;
			byte[] buffer;
			int read;
			
			res = context.getResources();
			buffer = new byte[1024];
			is = res.openRawResource(resId);
			output = new FileOutputStream(f);
			
			read = is.read(buffer);
			
		    while(read != -1)
		    {
		      output.write(buffer, 0, read);
		      read = is.read(buffer);
		    }
		    output.close();
		    is.close();
		    return true;
		}
		catch(IOException ex) {
			log.error("copyRawToRingtone", fileName, ex);
			close(is);
			close(output);
			f.delete();
			return false;
		}
	}
	
	private static void close(Closeable stream) {
		try {
			if(stream != null) stream.close();
		}
		catch(IOException ex) {
			log.error("close", "", ex);
		}
	}
	
	/**
	 * The size is read from the file when this is called, so the file must be fully written first.
	 */
	public static void registerRingtone(Context context, String ringtoneName, String mimeType) {
		
		File f = getRingtoneFile(ringtoneName);
		ContentResolver resolver = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, ringtoneName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.MediaColumns.SIZE, f.length());
		values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
		// Marks the entry as a ringtone, notification and alarm sound, and not as music.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		
		//Insert it into the database
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
		resolver.insert(uri, values);
	}
	
	/**
	 * Concatenates the sample data of all resources into one file after 44 bytes kept for the
	 * header, then writes the WAV header there. Returns false on an IO error, which is logged, and
	 * deletes the partial file.
	 */
	public static boolean mergeWavResourcesToRingtone(Context context, int[] resIds, String name) {
		
		File f = getRingtoneFile(name);
		
		// Deletes any old file so that the output starts empty.
		if(f.exists()) f.delete();
		
		int length;
		InputStream iStream;
		FileOutputStream fStream;
		BufferedOutputStream bos;
		DataOutputStream stream = null;
		DataInputStream[] is = null;
		
		length = resIds.length;
		
		long sampleRate = 0;
		
		try {
		
			int resId;
			
			fStream = new FileOutputStream(f);
			bos = new BufferedOutputStream(fStream);
			stream = new DataOutputStream(bos);
			// Room for the header, which is written over these bytes at the end.
			stream.write(new byte[44]);
			is = new DataInputStream[length];
			
			// Set up inputstream
			for(int i = 0; i < length; i++) {
				
				resId = resIds[i];
				iStream = context.getResources().openRawResource(resId);
				is[i] = new DataInputStream(new BufferedInputStream(iStream));
				
				// The header takes its sample rate from the last resource only.
				if(i == length - 1) {
					// Last stream: read the sample rate from the header
					is[i].skip(24);
					
					byte[] intBuffer = new byte[4];
					is[i].read(intBuffer);
					ByteBuffer bb = ByteBuffer.wrap(intBuffer);
					bb.order(ByteOrder.LITTLE_ENDIAN);
					sampleRate = bb.getInt();
					
					// 24 + 4 + 16 = 44 bytes, so this stream is also positioned at its sample
					// data.
					is[i].skip(16);
				}
				else {
					// Not last stream: skip header
					is[i].skip(44);
				}
			}
			
			// Loop over input streams
			for(int i = 0; i < length; i++) {
				
				log.info("MergeWavResourcesToRingtone", String.format("Stream: %s", i));
				
				boolean endOfFile = false;
				
				// While not end of file 
				while(endOfFile == false) {
					
					// Copies one 16-bit little-endian sample per pass. If only the first byte is
					// read before EOF, that byte is dropped.
					byte[] byteBuffer = new byte[2];
					
					try {
						byteBuffer[0] = is[i].readByte();
						byteBuffer[1] = is[i].readByte();
					}
					catch(EOFException eofe) {
						endOfFile = true;
						continue;
					}
					
					ByteBuffer bb = ByteBuffer.wrap(byteBuffer);
					bb.order(ByteOrder.LITTLE_ENDIAN);
					
					float dividor = 37268f;
					float sample = bb.getShort();
					sample = sample / dividor * dividor;
					
					// Writes the sample back as little-endian low byte, then high byte.
					byteBuffer = new byte[] { (byte)((short)sample & 0xFF), (byte)((short)sample >> 8 & 0xFF) };
					
					
					stream.write(byteBuffer, 0, byteBuffer.length);
				}
			}
			
			stream.close(); 
			
			for(int i = 0; i < length; i++) {
				is[i].close();
			}
		
		} 
		catch (FileNotFoundException e) {
			log.error("MergeWavResourcesToRingtone", name, e);
			return false;
		} 
		catch (IOException e) {
			log.error("MergeWavResourcesToRingtone", name, e);
			close(stream);
			for(int i = 0; is != null && i < length; i++) {
				close(is[i]);
			}
			f.delete();
			return false;
		} 
		
		// Measures the sample data (the finished file less its header) to fill in the size fields.
		// The value stays 0 if the file cannot be opened.
		long dataLength = 0;
		try {
			FileInputStream fInput = new FileInputStream(f);
			FileChannel c = fInput.getChannel();
			dataLength = c.size() - 44;
			fInput.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		// The RIFF size counts everything after its first 8 bytes, here the data length plus 36.
		// For example, 88200 gives 88236.
		long totalDataLen = dataLength + 36;
        // Mono 16-bit audio uses 2 bytes per frame, so 44100 Hz gives 88200 bytes per second.
        long byteRate = sampleRate * 2 * 8 / 8;
		
        byte[] wavHeader = new byte[] {
                'R', 'I', 'F', 'F', // RIFF
                (byte) (totalDataLen & 0xff), // Size file
                (byte) ((totalDataLen >> 8) & 0xff), // Size file
                (byte) ((totalDataLen >> 16) & 0xff), // Size file
                (byte) ((totalDataLen >> 24) & 0xff), // Size file
                'W', 'A', 'V', 'E', // WAVE
                'f', 'm', 't', ' ', // FORMAT
                16, 0, 0, 0, // Size format
                1, 0, // 1:LPCM
                1, 0, // 1:Mono
                (byte) (sampleRate & 0xff), // SampleRate
                (byte) ((sampleRate >> 8) & 0xff), // SampleRate
                (byte) ((sampleRate >> 16) & 0xff), // SampleRate
                (byte) ((sampleRate >> 24) & 0xff), // SampleRate
                (byte) (byteRate & 0xff), // Byte rate
                (byte) ((byteRate >> 8) & 0xff), // Byte rate
                (byte) ((byteRate >> 16) & 0xff), // Byte rate
                (byte) ((byteRate >> 24) & 0xff), // Byte rate
                2, // Bytes per frame
                0, // Bytes per frame
                0x10, // Bits per sample
                0, // Bits per sample
                'd', 'a', 't', 'a', // DATA
                (byte) (dataLength & 0xff), // Size data
                (byte) ((dataLength >> 8) & 0xff), // Size data
                (byte) ((dataLength >> 16) & 0xff), // Size data
                (byte) ((dataLength >> 24) & 0xff) // Size data
        };
		
        RandomAccessFile raf1 = null;
        
        try {
            // Mode "rw" does not truncate the file, so only the 44 bytes kept for the header are replaced.
            raf1 = new RandomAccessFile(f, "rw");//Mode Rd-Wt
    		raf1.seek(0);
    		raf1.write(wavHeader);
    		raf1.close();
    		return true;
        }
        catch(FileNotFoundException ex) {
        	log.error("MergeWavResourcesToRingtone", "", ex);
        }
        catch(IOException ex) {
        	log.error("MergeWavResourcesToRingtone", "", ex);
        	close(raf1);
        }
        f.delete();
        return false;
	}
	
	/**
	 * Copies until read returns 0 or -1. Both files are closed, also when the copy fails.
	 */
	public static void copyFile(File sourceFile, File destFile)
			  throws IOException {
			  InputStream is = new FileInputStream(sourceFile);
			  OutputStream os = null;
			  try {
			    os = new FileOutputStream(destFile);
			    byte[] buffer = new byte[1024];
			    int length;
			    while ((length = is.read(buffer)) > 0) {
			      os.write(buffer, 0, length);
			    }
			  }
			  finally {
			    is.close();
			    if (os != null) os.close();
			  }
			}
	
	/**
	 * Deletes the MediaStore row that matches the file path, then the file. Returns true only if a
	 * row was deleted.
	 */
	public static boolean deleteRingtone(Context context, String name) {
		int deleted = 0;
		
		File f = getRingtoneFile(name);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
		deleted = context.getContentResolver().delete(uri, String.format("%s=\"%s\"", MediaStore.MediaColumns.DATA, f.getAbsolutePath()), null);
		f.delete();
		
		return deleted > 0;
	}
	
	public static boolean ringtoneExists(Context context, String recordingName) {
		log.info("exists", "");
		File f = getRingtoneFile(recordingName);
        log.info("exists", String.format("File: %s", f.toString()) );
        // Checks only the file, not the MediaStore entry.
        return f.exists();
	}
	
	/**
	 * Returns false on any copy failure, which is logged, and deletes the partial file.
	 */
	public static boolean copyFileToRingtone(Context context, String recordingPath, String ringtoneName) {
		
		File fSource = new File(recordingPath); 
		File fDest = getRingtoneFile(ringtoneName);
		
		boolean result = false;
		
		try {
			copyFile(fSource, fDest);
			result = true;
		}
		catch(Exception ex) {
			log.error("copyFileToRingtone", recordingPath, ex);
			fDest.delete();
		}
		
		return result;
	}
}
