/*
 * Backs a list of received push messages, binding each GcmMessage to a row that shows its title,
 * sender, time and body. In the body, every "{img:name,data:base64}" tag is rendered as an inline
 * picture: the file saved in the DownloadImages folder on external storage when one exists,
 * otherwise a scaled preview of the embedded data with a download icon drawn over it. Tapping an
 * inline image opens the saved file or starts a download. For a download, showProgress must first
 * set up the dialog, progress bar and label fields that downloadFile then updates from a worker
 * thread. A long press opens a delete-and-share dialog and a plain tap opens a copy-and-share
 * dialog; the mode letter passed to the constructor decides whether delete is offered.
 */
package com.ralbetor.mobilerecharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter over a caller-supplied message list that is held by reference, so a removal made here on
 * delete also changes the caller's list.
 */
public class LazyAdapter extends BaseAdapter {
    
    /**
     * Used both as a Context and, for runOnUiThread and dialogs, cast to Activity, so downloads
     * and their error handling need it to be an Activity.
     */
    private Context activity;
    private List<GcmMessage> data;
    /**
     * Static, so every instance shares one inflater; each constructor call replaces it with one
     * built from its own context.
     */
    private static LayoutInflater inflater=null;
	/**
	 * Progress dialog, bar and label are created by showProgress and later updated by downloadFile
	 * and showError; a second download started before the first ends overwrites them.
	 */
	Dialog dialog;
	ProgressBar pb;
	TextView cur_val;
	/**
	 * Target width in pixels for inline images; it starts at 500 and becomes the display width
	 * less 100 once a row containing an image is bound.
	 */
	private int width=500;
	/**
	 * Mode letter compared case-insensitively: M shows the delete option and refreshes the list
	 * after downloads, while H and N hide delete.
	 */
	private String adaptview="";
	/**
	 * Byte counters written by the download thread and read by the UI runnables it posts; both are
	 * reset to 0 at the start of each download.
	 */
	int downloadedSize = 0;
	int totalSize = 0;
	/**
	 * Row-click body text with image tags swapped for "<Image n>" markers; the copy and share
	 * buttons of the most recently opened dialog read it.
	 */
	String messageText ="";
    /**
     * adap is the mode letter; the inflater obtained here is the one getView uses for new rows.
     */
    public LazyAdapter(Context a, LinkedList<GcmMessage> d,String adap) {
        activity = a;
        data=d;
        adaptview=adap;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
    }

    /**
     * Follows the list size, so any removal from data needs notifyDataSetChanged for the view to
     * catch up.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the message; code that needs the GcmMessage must
     * index data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Looks up an exact file name in the DownloadImages folder, creating that folder and its
     * parent first if they are missing. Returns an empty list when external storage is not mounted
     * or no file matches. Otherwise it returns a one-element list holding the bare name, since
     * names within one directory are unique.
     */
    private List<String> listValidFiles(final String filename)
    {
    	  final List<String>filelis  = new ArrayList<String>();
	      if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		  {
			 String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
	         File bonrixNewFolder = new File(extStorageDirectoryMain+"/ZplusRecharge");
	         // The mkdir result is ignored; when the folder already exists the call simply does
	         // nothing.
	         bonrixNewFolder.mkdir();
	        
	         String extStorageDirectory = Environment.getExternalStorageDirectory().toString()+"/ZplusRecharge";
	         File myNewFolder = new File(extStorageDirectory+"/DownloadImages");
	         myNewFolder.mkdir();
			  
		        java.io.File down = new java.io.File(Environment.getExternalStorageDirectory().toString()+"/ZplusRecharge/DownloadImages");
			    // The filter only collects matching names; the listing itself is discarded
			    down.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// The comparison is exact and case-sensitive, so "A.png" and "a.png" count
						// as different images.
						if(name.equals(filename))
						{
							filelis.add(name);
						}
						return false;
					}
				}); 
		  }
	      return filelis;
    }

    /**
     * Binds one row; a recycled convertView is reused as it is, and every listener is set again so
     * it refers to this position's message.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row, null);
        LinearLayout rellay_listrow = (LinearLayout)vi.findViewById(R.id.rellay_listrow);
		TextView titleTV = (TextView)vi.findViewById(R.id.titleTxt);
		TextView messageTV = (TextView)vi.findViewById(R.id.messageTxt);
		TextView  dateTimeTV = (TextView)vi.findViewById(R.id.arrivedTime);
		TextView senderTV = (TextView)vi.findViewById(R.id.senderTxt);
		
		final GcmMessage gcmMessage = data.get(position);
		
		// Odd positions get the second selector, which gives alternating row backgrounds.
		if (position % 2 ==1) {
			rellay_listrow.setBackgroundResource(R.drawable.list_selectortwo); 
		}
		else {
			rellay_listrow.setBackgroundResource(R.drawable.list_selector); 
		}
		
		titleTV.setText(gcmMessage.getTitle());
		// Only bodies containing ",data:" go through the image path; all other bodies are shown as
		// plain text.
		if(gcmMessage.getMessage().contains(",data:"))
		{
			String inp = "";
			try {
				// For example, a 1080-pixel-wide display gives width 980; if this lookup throws,
				// width keeps its previous value, which is 500 at first.
				Display dm = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
				width = dm.getWidth(); 
				width = width-100;
				
			} catch (Exception e1) {
				e1.printStackTrace();
				System.out.println("width screen error");
			}
			try {
	            inp=gcmMessage.getMessage();
	            // Non-greedy, so each tag ends at its first "}" and two tags in one body are
	            // matched separately.
	            String REGEX = "\\{img:.*?,data:.*?\\}";
	            Pattern p = Pattern.compile(REGEX);
	            Matcher m = p.matcher(inp);
	            int count = 0;
	            List<String> base64List = new ArrayList<String>();
	            List<String> imgnmlist = new ArrayList<String>();
	            // Replace each embedded image tag by a "__<n>" placeholder and keep its name and base64 data
	            while(m.find()) {
	            String pat = m.group();
	            // Example: the tag "{img:a.png,data:XXXX}" gives imageData "XXXX" and the name
	            // "a.png", and the body "Hi {img:a.png,data:XXXX}" becomes "Hi \n__0\n".
	            String imageData = pat.substring(pat.indexOf("data:")+5, pat.lastIndexOf("}"));
	            String placeholder = "__" + count;
	            // The matcher keeps scanning the original string, so reassigning inp does not
	            // disturb it; replace swaps every identical copy of the tag.
	            inp =inp.replace(pat, '\n'+placeholder+'\n');
	            base64List.add(imageData);
	            String imgnm = pat.substring(pat.indexOf("{img:")+5,pat.lastIndexOf(",data:")).trim();
	            imgnmlist.add(imgnm);
	            count++;
	            }
	            // Download icon drawn over the previews of images that are not saved yet.
	            Bitmap mBitmap=BitmapFactory.decodeResource(activity.getResources(), R.drawable.downimg);
	            // Spans are placed on the text that already holds the placeholders, so indexOf
	            // positions in inp match positions in builder.
	            SpannableStringBuilder builder = new SpannableStringBuilder(inp);
	           
	            for (int i = 0; i < base64List.size(); i++) 
	            {
	            	String imgn = imgnmlist.get(i);
		            // A non-empty result means the image was downloaded earlier, so it is shown
		            // from the file instead of the embedded data.
		            List<String> listimgnm = listValidFiles(imgn);
		            String placeholder = "__" + i;
	            	if(listimgnm.size() > 0)
	            	{
	                    // The saved file is decoded again each time the row is bound.
	                    Bitmap bmp= BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString()+"/ZplusRecharge/DownloadImages/"+imgn);
	                    float imgwidth = bmp.getWidth(); 
					    float imgheight = bmp.getHeight();
					    // Scales to width while keeping the aspect ratio: a 490x300 file with
					    // width 980 gives scale 2.0 and bounds of 980x600.
					    float scale = width/imgwidth;
					    int wid = (int)(imgwidth*scale);
					    int hig = (int)(imgheight*scale);
					    Drawable img = new BitmapDrawable(bmp);
			            img.setBounds(0, 0, wid,hig);
			            // The span covers three characters starting at the placeholder; for "__0"
			            // that is the whole marker, so the picture replaces it.
			            builder.setSpan(new ImageSpan(img, ImageSpan.ALIGN_BASELINE),inp.indexOf(placeholder),inp.indexOf(placeholder)+3,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);	
	            		
	            	}
	            	else
	            	{
		            	// The embedded data is decoded here; bad base64 or unreadable image bytes
		            	// throw, and the outer catch turns that into the error text.
		            	byte[] decodedString = Base64.decode(base64List.get(i), Base64.DEFAULT);
	            		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	            		
	            		int imgwidth = decodedByte.getWidth();
	            		int imgheight = decodedByte.getHeight();
	            		
					    float scale = (float) width/imgwidth;
					    // Offsets for the icon: a preview scaled to 980x600 puts its top-left
					    // corner at 410,220, which is 80 pixels up and left of the centre.
					    int centerwidth = (int) (imgwidth*scale)/2-80;
					    int centerheight = (int) (imgheight*scale)/2-80;
					    
		            	// Preview with a download icon drawn over its centre
		            	Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedByte,(int) (imgwidth*scale), (int) (imgheight*scale), true);
		                // A fresh ARGB_8888 bitmap gives a surface the canvas can draw both the
		                // preview and the icon onto.
		                Bitmap bmOverlay = Bitmap.createBitmap((int) (imgwidth*scale),(int) (imgheight*scale), Bitmap.Config.ARGB_8888);
		                Canvas canvas = new Canvas(bmOverlay);
		                canvas.drawBitmap(scaledBitmap, 0, 0, null);
		                canvas.drawBitmap(mBitmap, centerwidth, centerheight, null);
		                Drawable img = new BitmapDrawable(bmOverlay);
		                img.setBounds(0, 0, bmOverlay.getWidth(),bmOverlay.getHeight());
		                builder.setSpan(new ImageSpan(img, ImageSpan.ALIGN_BASELINE),inp.indexOf(placeholder),inp.indexOf(placeholder)+3,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);	
	            		
	            	}
	            }
	            // Every inline image gets a click span over the same range; c counts spans in the
	            // order getSpans returns them and selects the image name at that index.
	            final ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);
	            int c = 0;
	            for (final ImageSpan span : image_spans)
	            {
	            	final int dd = c;
	            	int start = builder.getSpanStart(span);
	            	int end = builder.getSpanEnd(span);
	            	final ClickableSpan click_span = new ClickableSpan() {
						
						@Override
						public void onClick(View widget) {
							// The file is checked again at click time, because it may have been
							// downloaded after the row was bound.
							String imgn =imgnmlist.get(dd);
							final List<String> listimgnm = listValidFiles(imgn);
							if(listimgnm.size() > 0)
							{
						    	final String ipath = Environment.getExternalStorageDirectory().toString()+"/ZplusRecharge/DownloadImages/";

								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse("file://"+ipath+listimgnm.get(0)), "image/*");
								activity.startActivity(intent);
							}
							else
							{
								if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
								{
									 String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
							         File bonrixNewFolder = new File(extStorageDirectoryMain+"/ZplusRecharge");
							         bonrixNewFolder.mkdir();
							        
							         String extStorageDirectory = Environment.getExternalStorageDirectory().toString()+"/ZplusRecharge";
							         File myNewFolder = new File(extStorageDirectory+"/DownloadImages");
							         myNewFolder.mkdir();
								  	 // The download address is a fixed template with its client
								  	 // segment filled in and the image name appended.
								  	 final String imgpathurl = "http://files.example:8080/gcm/upload/<cli>/".replace("<cli>","democlient")+imgn;
									  
								  	 // showProgress runs here on the UI thread before the worker
								  	 // starts, because downloadFile writes to the dialog, bar and
								  	 // label it creates.
								  	 showProgress(imgpathurl,imgn);
								  	 new Thread(new Runnable() {
								         public void run() {
								         	downloadFile(imgpathurl,imgn);
								         }
								     }).start();
		
								}
								else
									{
								  	  	// Without mounted storage the image is fetched into memory
								  	  	// only and shown in a full-screen dialog; nothing is
								  	  	// saved.
								  	  	final String imgpathurl = "http://files.example:8080/gcm/upload/<cli>/".replace("<cli>","democlient")+imgn;
									  	 new Thread(new Runnable() {
									         public void run() {
										URL myFileUrl = null;          
									    try {
									            myFileUrl= new URL(imgpathurl);
									    } catch (MalformedURLException e) {
									            e.printStackTrace();
									    }
									    try {
									            HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
									            conn.setDoInput(true);
									            conn.connect();
									            InputStream is = conn.getInputStream();
									                                            
									            final Bitmap bmImg = BitmapFactory.decodeStream(is);
									            is.close();
									            conn.disconnect();
									            ((Activity) activity).runOnUiThread(new Runnable() {
									            public void run() {
										        Dialog viewDialog = new Dialog(activity);	
												viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
												viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
												LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
												final View dialogView = layoutInflater.inflate(R.layout.imagefromurl, null);
												viewDialog.setContentView(dialogView);
												viewDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
												viewDialog.show();
												ImageView imageviewweb = (ImageView)dialogView.findViewById(R.id.imagefromweb);
                                                imageviewweb.setImageBitmap(bmImg);    
									            }
									            });
											} catch (IOException e) {
									            e.printStackTrace();
									    }
									         }
									     }).start();
										// Shown at once, while the fetch is still running in the
										// background.
										Toast.makeText(activity, "External Memory card is not available for usage.", Toast.LENGTH_LONG).show();
									}
							}
						}
					};
	            	   
	            	// Any click span already covering this range is removed first, so only the new
	            	// one handles taps.
	            	ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
	            
	            	if (click_spans.length != 0) {
		                for (ClickableSpan c_span : click_spans) 
		                {
		                    builder.removeSpan(c_span);
		                }
	            	}
                	builder.setSpan(click_span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                	c++;
	            }
	      
	            messageTV.setText(builder);
	            // LinkMovementMethod is what makes the TextView pass taps on to the click spans.
	            messageTV.setMovementMethod(LinkMovementMethod.getInstance());

	    	}
	    	catch(Exception e){
	    		System.out.println("error exception set image in text");
	    		// On any failure the body is shown, with placeholders already substituted, under
	    		// an error line.
	    		messageTV.setText("Error to encoding message."+"\n"+inp);
	    		e.printStackTrace();
	    	}
		}
		else{
			messageTV.setText(gcmMessage.getMessage());
		}
		// Concatenation with "" turns the date-time value into text, so a null value shows as
		// "null".
		dateTimeTV.setText(gcmMessage.getDateTime()+"");
		senderTV.setText(gcmMessage.getSender());
		
		// A long press opens a dialog offering delete and three share actions; returning true
		// consumes the press, so no plain click follows.
		rellay_listrow.setOnLongClickListener(new View.OnLongClickListener()
		{
		  
		  @Override
		  public boolean onLongClick(View v) {
				Dialog viewDialog = new Dialog(activity);	
				viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				final View dialogView = layoutInflater.inflate(R.layout.deletesharedialog, null);
				viewDialog.setContentView(dialogView);
				viewDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				viewDialog.show();
				ImageView imagedelete = (ImageView) dialogView.findViewById(R.id.imagedelete);
				TextView textViewdelete = (TextView) dialogView.findViewById(R.id.textViewdelete);
				ImageView imagewhatsapp = (ImageView) dialogView.findViewById(R.id.imagewhatsapp);
				ImageView imagewhatsappimg = (ImageView) dialogView.findViewById(R.id.imagewhatsappimg);

				ImageView imagewhatsappall = (ImageView) dialogView.findViewById(R.id.imagewhatsappall);

				// Any mode other than M, H or N leaves delete at the layout's default visibility.
				if(adaptview.equalsIgnoreCase("M"))
				{
					textViewdelete.setVisibility(View.VISIBLE);
					imagedelete.setVisibility(View.VISIBLE);
				}
				else if(adaptview.equalsIgnoreCase("H"))
				{
					textViewdelete.setVisibility(View.GONE);
					imagedelete.setVisibility(View.GONE);
				}
				else if(adaptview.equalsIgnoreCase("N"))
				{
					textViewdelete.setVisibility(View.GONE);
					imagedelete.setVisibility(View.GONE);
				}

				imagedelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletes the stored row by its id, removes the item at this row's
						// position from the list and refreshes the adapter held by
						// GCMmessageActivity.
						int id = gcmMessage.getId();
						GCMmessageActivity.gcmMessageDataSource.deletemsg(id);
						data.remove(position);
						GCMmessageActivity.adaptermsg.notifyDataSetChanged();
						viewDialog.dismiss();
					}
				});
				imagewhatsappall.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View clickedView) {
						
					    // Capture the long-clicked row as an image
					    Bitmap b = getBitmapFromView(v);
				        // Written as chart.jpg at the root of external storage, overwriting any
				        // earlier capture.
				        File chart = new File(Environment.getExternalStorageDirectory(), "chart.jpg");
				        try {
				            FileOutputStream fos = new FileOutputStream(chart);
				            if (fos != null) {
						            // JPEG at quality 100; if writing fails, the error is printed
						            // and the send below still goes ahead with whatever file
						            // exists.
						            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						            fos.close();
				            }
				        }
				        catch (Exception e) {
				            System.out.println("error in cpmpress bitmap");
				        	e.printStackTrace();
				        }    
				        v.setDrawingCacheEnabled(false);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						// The same URI is set as data and as EXTRA_STREAM; setType afterwards
						// clears the data, so EXTRA_STREAM is what carries the image.
						Uri phototUri = Uri.fromFile(chart);	        
						intent.setData(phototUri );
						intent.setType("image/*");
						intent.putExtra(android.content.Intent.EXTRA_STREAM, phototUri);
					    activity.startActivity(intent);
						viewDialog.dismiss();
					}
					// Draws the view's background, or white when it has none, onto a bitmap 50
					// pixels larger each way, then draws the view offset by 25 pixels. This leaves
					// a 25-pixel border, so a 600x200 row gives a 650x250 image.
					private Bitmap getBitmapFromView(View view) {
						Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth()+50, view.getHeight()+50,Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(returnedBitmap);
						Drawable bgDrawable =view.getBackground();
						if (bgDrawable!=null) 
						    bgDrawable.draw(canvas);
						else 
						    canvas.drawColor(Color.WHITE);
						canvas.translate(25, 25);
						view.draw(canvas);
						return returnedBitmap;
						}
				});
				// Shares every downloaded image named in the body as one multi-image send aimed at
				// a fixed app package.
				imagewhatsappimg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						{
							String text =gcmMessage.getMessage();
							if(text.contains(",data:"))
							{
								String inp=text;
				                String REGEX = "\\{img:.*?,data:.*?\\}";
				                Pattern p = Pattern.compile(REGEX);
				                Matcher m = p.matcher(inp);
				                int count = 0;
				                List<String> imgnmlist = new ArrayList<String>();
				                while(m.find()) 
				                {
						            String pat = m.group();
						            String imgnm = pat.substring(pat.indexOf("{img:")+5,pat.lastIndexOf(",data:")).trim();
						            imgnmlist.add(imgnm);
						            count++;
				                }
								ArrayList<Uri> listimguri = new ArrayList<Uri>();
								for (int i=0;i< imgnmlist.size();i++)
								{
						            String imgn = imgnmlist.get(i);
						            // Uses the inner listValidFiles below, which yields full
						            // paths, so each File built from an entry points into the
						            // DownloadImages folder.
						            List<String> listimgnm = listValidFiles(imgn);
						            for (int j=0;j< listimgnm.size();j++)
						            {			
								    	Uri imageUri = Uri.fromFile(new File(listimgnm.get(j)));
										listimguri.add(imageUri);
						            }
								}	
								viewDialog.dismiss();

								// When none of the tagged images has been downloaded yet, the user
								// is told to download them first.
								if(listimguri.size() > 0)
								{
									 Intent waIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
									 if(waIntent !=null)
							         { 
								     		waIntent.setType("image/*");
								     		waIntent.setPackage("com.whatsapp");
								     		waIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listimguri);
								     		activity.startActivity(Intent.createChooser(waIntent, "Send Image"));
							         }
									 else
									 {
								     		Toast.makeText(activity, "WhatsApp not Installed.", Toast.LENGTH_SHORT).show(); 
									 }
								}
								else
								{
									Toast.makeText(activity, "First download image then you can share.", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{ 
								viewDialog.dismiss();
								Toast.makeText(activity, "There is no any Image to Share.", Toast.LENGTH_SHORT).show();
						     }
						}
					}
					// Same lookup as the adapter's, but returns full paths of the downloaded files
					private List<String> listValidFiles(final String imgn)
					{
					    	  final List<String>filelis  = new ArrayList<String>();
					      if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						  {
							 String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
					         File bonrixNewFolder = new File(extStorageDirectoryMain+"/ZplusRecharge");
					         bonrixNewFolder.mkdir();
					        
					         String extStorageDirectory = Environment.getExternalStorageDirectory().toString()+"/ZplusRecharge";
					         File myNewFolder = new File(extStorageDirectory+"/DownloadImages");
					         myNewFolder.mkdir();
							  
						        java.io.File down = new java.io.File(Environment.getExternalStorageDirectory().toString()+"/ZplusRecharge/DownloadImages");
							    down.list(new FilenameFilter() {
									public boolean accept(File dir, String name) {
										if(name.equals(imgn))
										{
											filelis.add(Environment.getExternalStorageDirectory().toString()+"/ZplusRecharge/DownloadImages/"+name);
										}
										return false;
									}
								}); 
						  }
					      return filelis;
					}
				});
				// Shares the body as plain text with each image tag replaced by an "<Image n>"
				// marker; for example, "Hi {img:a.png,data:XXXX}" becomes "Hi \n<Image 0>\n".
				imagewhatsapp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						{
							String text =gcmMessage.getMessage();
							if(text.contains(",data:"))
							{
								
								String inp=text;
				                String REGEX = "\\{img:.*?,data:.*?\\}";
				                Pattern p = Pattern.compile(REGEX);
				                Matcher m = p.matcher(inp);
				                int count = 0;
				              
				                while(m.find()) {
						            String pat = m.group();
						            String placeholder = "<Image "+count+">";
						            text=text.replace(pat, '\n'+placeholder+'\n');
						            count++;
				                }
								viewDialog.dismiss();
								// A body that is only whitespace after substitution is not sent.
								if(text.trim().length() > 0)
								{
								  Intent waIntent = new Intent(android.content.Intent.ACTION_SEND);
								      waIntent.setType("text/plain");
								      waIntent.setPackage("com.whatsapp");
								      if(waIntent !=null)
								      { 
								     		waIntent.putExtra(android.content.Intent.EXTRA_TEXT, text );
								     	   activity.startActivity(Intent.createChooser(waIntent, "Send Message"));
								      }
									 else
									 {
								     		Toast.makeText(activity, "WhatsApp not Installed.", Toast.LENGTH_SHORT).show(); 
									 }
								}
								else
								{
									viewDialog.dismiss();
									Toast.makeText(activity, "There is no any text to Share.", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								
								// A body without image tags is sent unchanged, unless it is blank.
								if(text.trim().length() > 0)
								{
									viewDialog.dismiss();
									Intent waIntent = new Intent(android.content.Intent.ACTION_SEND);
									waIntent.setType("text/plain");
									waIntent.setPackage("com.whatsapp");
									if(waIntent !=null)
									{ 
										waIntent.putExtra(android.content.Intent.EXTRA_TEXT, text );
										activity.startActivity(Intent.createChooser(waIntent, "Send Message"));
									}
									else
									{
										Toast.makeText(activity, "WhatsApp not Installed", Toast.LENGTH_SHORT).show(); 
									}
								}
								else
								{
									viewDialog.dismiss();
									Toast.makeText(activity, "There is no any text to Share.", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
				return true;
		  }
		});
		
		
		// A plain tap opens a dialog showing the title, time and text with copy, share and close
		// buttons; for bodies with images, the tags are replaced by markers first.
		rellay_listrow.setOnClickListener( new View.OnClickListener() {
				// Per-row list of short tag strings of the form {img:name,data:img.name.data},
				// which keep the image names without their data; it is rebuilt on each tap.
				private List<String> fwdImageList=new ArrayList<String>();
				public void onClick(View view) {	
				{
					String msg = gcmMessage.getMessage();
					if(msg.contains(",data:"))
					{
						// Cleared so that repeated taps do not accumulate entries.
						fwdImageList.clear();
						// messageText is an adapter field, so the copy and share buttons use the
						// text of the most recently opened dialog.
						messageText=msg;
						try {
						
				            String REGEX = "\\{img:.*?,data:.*?\\}";
				            Pattern p = Pattern.compile(REGEX);
				            Matcher m = p.matcher(messageText);
				            int count = 0;
				           
				            while(m.find()) {
				            String pat = m.group();
				            String placeholder = "<Image "+count+">";
				            messageText=messageText.replace(pat, '\n'+placeholder+'\n');
				            String imgnm = pat.substring(pat.indexOf("{img:")+5,pat.lastIndexOf(",data:")).trim();
      
				            // For example, the name "a.png" gives
				            // "{img:a.png,data:img.a.png.data}".
				            String resp = "{img:"+imgnm+",data:img."+imgnm+".data}";
				            fwdImageList.add(resp);
				            count++;
				            }
				            
						}
				    	catch(Exception e){
				    		System.out.println("error exception set image in text");
				    		messageText ="Error to encoding message.";
				    		e.printStackTrace();
				    	}
						String title =gcmMessage.getTitle();
						// A missing title, or the literal text "null", shows as empty, giving a
						// heading that starts with " - ".
						if(title==null || title.equalsIgnoreCase("null"))
							title="";
						String datetime = gcmMessage.getDateTime()+"";


						Dialog viewDialog = new Dialog(activity);	
						viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						final View dialogView = layoutInflater.inflate(R.layout.alertdialog, null);
						viewDialog.setContentView(dialogView);
						viewDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						viewDialog.show();
						TextView adtxttitle = (TextView) dialogView.findViewById(R.id.adtxttitle);
						TextView adtxtmsg = (TextView) dialogView.findViewById(R.id.adtxtmsg);
						Button adbtncopy = (Button) dialogView.findViewById(R.id.adbtncopy);
						Button adbtnshare = (Button) dialogView.findViewById(R.id.adbtnshare);
						Button adbtnclose = (Button) dialogView.findViewById(R.id.adbtnclose);
						adtxttitle.setText(new StringBuilder().append(title).append(" - ").append(datetime).toString());

										{
												adtxtmsg.setText(messageText+"");
										}
										adbtnclose.setOnClickListener(new View.OnClickListener() {
											
							 	             @Override
					 	             public void onClick(View v) {
												viewDialog.dismiss();
					 	             };
					 	         });
						adbtncopy.setOnClickListener(new View.OnClickListener() {
							 	             @Override
					 	             public void onClick(View v) {
						 	             	 ClipboardManager manager = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
							 	             // Concatenating with "" turns a null messageText into
							 	             // the text "null" instead of throwing.
							 	             manager.setText(""+messageText);
							 	             viewDialog.dismiss();

		 						        	Toast.makeText(activity,"Copy text successfully.\n--------------------------\nNow you can Paste this text anywhere.",Toast.LENGTH_LONG).show();
					 	             };
										});
						adbtnshare.setOnClickListener(new View.OnClickListener() {
							 	             @Override
					 	             public void onClick(View v) {
						 	            	 // Copies the text to the clipboard as well as sending
						 	            	 // it, then offers any app that accepts plain text.
						 	            	 try 
						 	            	 {
						 	            	 ClipboardManager manager = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
							 	             manager.setText(""+messageText);
							 	             String cpymsg = ""+messageText;
						 	            	 viewDialog.dismiss();
												Intent sendIntent = new Intent();
												sendIntent.setAction(Intent.ACTION_SEND);
												sendIntent.putExtra(Intent.EXTRA_TEXT,cpymsg);
												sendIntent.setType("text/plain");
												activity.startActivity(sendIntent);
												}catch(Exception e){e.printStackTrace();}
						 	             };
										});
					}
					else
					{
						// Plain body: the same dialog, but copy and share use the unmodified
						// message text.
						String title =gcmMessage.getTitle();
						if(title==null || title.equalsIgnoreCase("null"))
							title="";
						String datetime = gcmMessage.getDateTime()+"";


						Dialog viewDialog = new Dialog(activity);	
						viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						final View dialogView = layoutInflater.inflate(R.layout.alertdialog, null);
						viewDialog.setContentView(dialogView);
						viewDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						viewDialog.show();
						TextView adtxttitle = (TextView) dialogView.findViewById(R.id.adtxttitle);
						TextView adtxtmsg = (TextView) dialogView.findViewById(R.id.adtxtmsg);
						Button adbtncopy = (Button) dialogView.findViewById(R.id.adbtncopy);
						Button adbtnshare = (Button) dialogView.findViewById(R.id.adbtnshare);
						Button adbtnclose = (Button) dialogView.findViewById(R.id.adbtnclose);
						adtxttitle.setText(new StringBuilder().append(title).append(" - ").append(datetime).toString());
						adtxtmsg.setText(msg);

										adbtnclose.setOnClickListener(new View.OnClickListener() {
											
							 	             @Override
					 	             public void onClick(View v) {
												viewDialog.dismiss();
					 	             };
					 	         });
						adbtncopy.setOnClickListener(new View.OnClickListener() {
							 	             @Override
					 	             public void onClick(View v) {
						 	             	 ClipboardManager manager = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
							 	             manager.setText(""+msg);
							 	             viewDialog.dismiss();

		 						        	Toast.makeText(activity,"Copy text successfully.\n--------------------------\nNow you can Paste this text anywhere.",Toast.LENGTH_LONG).show();
					 	             };
										});
						adbtnshare.setOnClickListener(new View.OnClickListener() {
							 	             @Override
					 	             public void onClick(View v) {
						 	            	 try 
						 	            	 {
						 	            	 ClipboardManager manager = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
							 	             manager.setText(""+msg);
							 	             String cpymsg = ""+msg;
						 	            	 viewDialog.dismiss();
												Intent sendIntent = new Intent();
												sendIntent.setAction(Intent.ACTION_SEND);
												sendIntent.putExtra(Intent.EXTRA_TEXT,cpymsg);
												sendIntent.setType("text/plain");
												activity.startActivity(sendIntent);
												}catch(Exception e){e.printStackTrace();}
						 	             };
										});
					}
				}
			}
		});
        return vi;
    }
    /**
     * Builds and shows a non-cancellable progress dialog and stores it, its label and its bar in
     * fields for downloadFile and showError; it must run on the UI thread and before the download
     * thread starts.
     */
    protected void showProgress(String imgpathurl,String imgn) {
    	  dialog = new Dialog(activity);
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.setCancelable(false);
          dialog.setContentView(R.layout.myprogressdialog);
          dialog.setTitle("Download Progress");
          TextView text = (TextView) dialog.findViewById(R.id.tv1);
          text.setText("Downloading file... "+imgn);
          cur_val = (TextView) dialog.findViewById(R.id.cur_pg_tv);
          cur_val.setText("Starting download...");
          dialog.show();
          pb = (ProgressBar) dialog.findViewById(R.id.progress_bar);
          pb.setProgress(0);
          // Progress starts at 0; downloadFile sets the maximum once the content length is known.
          pb.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress));
	}
    /**
     * Runs on a worker thread: streams the URL into DownloadImages/imgName in 1024-byte chunks and
     * posts progress to the UI thread after each chunk. On success it refreshes the shared message
     * adapter when in mode M.
     */
    private void downloadFile(String imgpathurl,String imgName) {

        File file = null;
         
    	  try {
        	downloadedSize = 0;
            totalSize = 0;
            URL url = new URL(imgpathurl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            File SDCardRoot = new File(Environment.getExternalStorageDirectory().toString()+"/ZplusRecharge/DownloadImages");
            File target = new File(SDCardRoot,imgName);
            // Rejects names that resolve outside the folder, such as "../x.png", before any file
            // is opened, so nothing is written or deleted outside it.
            if (!target.getCanonicalPath().startsWith(SDCardRoot.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + imgName);
            }
            // file is assigned only after the check, so the catch blocks can delete only a file
            // inside the folder.
            file = target;
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            // Taken from the response header; HttpURLConnection returns -1 when the server sends
            // no length.
            totalSize = urlConnection.getContentLength();
   		 	((Activity) activity).runOnUiThread(new Runnable() {
			    public void run() {
	        		pb.setMax(totalSize);
				 }
	       });
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            // read returns -1 at the end of the stream; each chunk is written before the counters
            // are updated.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
           		 ((Activity) activity).runOnUiThread(new Runnable() {
   				    public void run() {
	   						pb.setProgress(downloadedSize);
	   						// Example: 51200 of 102400 bytes gives per 50, so the label shows 50%.
	   						float per = ((float)downloadedSize/totalSize) * 100;
	   						cur_val.setText("Downloaded " + downloadedSize + "KB / " + totalSize+ "KB (" + (int)per + "%)" );
		                
   					 }
   		       });
            }
            fileOutput.close();
            inputStream.close();
            urlConnection.disconnect();
            dialog.dismiss();
        	
        	((Activity) activity).runOnUiThread(new Runnable() {
			    public void run() {
        		// The refresh happens only in mode M, so rows then find the saved file and show it
        		// instead of the preview.
        		if(adaptview.equalsIgnoreCase("M"))
              					GCMmessageActivity.adaptermsg.notifyDataSetChanged();
        			 }
			  });
        } catch (final MalformedURLException e) {
                // Each failure closes the progress dialog with a toast and removes any partly
                // written file, so a later lookup does not treat it as downloaded.
                showError("Error : " + e);
 	           	if(file != null && file.exists()) {
                      file.delete();
                }		                
                e.printStackTrace();
        } catch (final IOException e) {
	              showError("Error : " + e);
             	if(file != null && file.exists()) {
                      file.delete();
                }		                
                e.printStackTrace();
        } catch (final Exception e) {
        	showError("Error : Please check your internet connection " + e);
  	           	if(file != null && file.exists()) {
                      file.delete();
                }		                
                e.printStackTrace();
        }
       
    }
    /**
     * Posts both the dismissal of the progress dialog created by showProgress and a long toast
     * with the message to the UI thread.
     */
    void showError(final String err){
      ((Activity) activity).runOnUiThread(new Runnable() {
		    public void run() {
	        	dialog.dismiss();
	            Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
			 }
	   });
    }
}
