/*
 * Binds a list of GcmMessage records to list rows and turns inline image blocks of the form
 * {img:name,data:payload} into pictures inside the message text. getView draws each row. A base64
 * payload is shown as a preview with an overlay icon, unless a file of that name already exists in
 * the DownloadImages folder, in which case that file is shown. Tapping a picture opens the local
 * file, downloads it through showProgress and downloadFile, or fetches it into memory for a
 * dialog. A long press opens delete and share options, and a plain click opens a copy and share
 * dialog. The context must be an Activity, because worker threads post their UI work back through
 * runOnUiThread.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
 * Keeps one row per message in the list it was given. Several callbacks also reach the static
 * MobileRechargeActivity.adaptermsg and gcmMessageDataSource, so deleting a row or finishing a
 * download refreshes that adapter rather than this one.
 */
public class LazyAdapterstart extends BaseAdapter {
	/**
	 * Cast to Activity for runOnUiThread in downloadFile, showError and the in-memory image fetch,
	 * so a context that is not an Activity makes those casts fail.
	 */
	private Context activity;
	/**
	 * The constructor keeps the caller's LinkedList itself rather than a copy, so the delete
	 * action's data.remove changes the caller's list as well.
	 */
	private List<GcmMessage> data;
	/**
	 * Static, so it is shared by every instance and replaced each time an adapter is constructed.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Set by showProgress and later dismissed by downloadFile or showError, so only the most
	 * recent download's dialog is held here.
	 */
	Dialog dialog;
    /**
     * The progress bar and label found by showProgress, updated from the download thread through
     * runOnUiThread.
     */
    ProgressBar pb; 
    TextView cur_val;
	/**
	 * Target pixel width for inline images. getView replaces it with the display width minus 100,
	 * and the value 500 remains only if that lookup throws.
	 */
	private int width = 500;
	/**
	 * Mode flag compared ignoring case with "M": in that mode the delete option is shown and a
	 * finished download refreshes the main activity's adapter.
	 */
	private String adaptview = "";
	/**
	 * Adapter-wide text written by the row click handler and read later by its copy and share
	 * buttons, so the most recent row click decides what they use.
	 */
	String messageText = "";
	public LazyAdapterstart(Context context,  LinkedList<GcmMessage> d,String adap) {
		activity = context;
		data = d;
		adaptview = adap;
		// Fetched once per construction and stored in the static field that every getView call
		// uses to inflate rows.
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the GcmMessage, so callers of getItem must index data
		// themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Returns bare file names, not paths, equal to filename found in the DownloadImages folder, so
	 * the list holds at most one entry. It is empty when external storage is not mounted or no
	 * such file exists.
	 */
	private List<String> listValidFiles(final String filename){
	        final List<String> filelis = new ArrayList<String>();
	            // check if external storage is mounted
	            if (Environment.getExternalStorageState().equals(
	                    Environment.MEDIA_MOUNTED))  		{
                	String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
        			File bonrixNewFolder = new File(extStorageDirectoryMain + "/ZplusRecharge");
        			// mkdir on the parent and then on the child makes sure the folder exists
        			// before listing. Both calls do nothing if the folder is already there.
        			bonrixNewFolder.mkdir();
        			String extStorageDirectory1 = (Environment.getExternalStorageDirectory().toString())+"/ZplusRecharge";
        			File myNewFolder = new File(extStorageDirectory1 + "/DownloadImages");
        			myNewFolder.mkdir();
        			
                    File dir= new File((Environment.getExternalStorageDirectory().toString())+"/ZplusRecharge/DownloadImages");
                    
                    // The filter is used only to visit each name: matches are added to filelis as
                    // a side effect and accept returns false, so the array that list itself
                    // returns is always empty and is ignored.
                    dir.list(new FilenameFilter() {

	                     public boolean accept(File dir, String name) {
	                             if (name.equals(filename)){
	                            	 filelis.add(name);
	                             
	                             }
	                             return false;
	
	                     }
                    });
	            }
	        return filelis;

	}
	/**
	 * Fills a recycled or newly inflated row. It also attaches fresh long-click and click
	 * listeners on every call, which capture this position and message, so a recycled view always
	 * acts on the row it was last bound to.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.list_row, null);
		LinearLayout rellay_listrow = (LinearLayout)vi.findViewById(R.id.rellay_listrow);
		TextView titleTV = (TextView)vi.findViewById(R.id.titleTxt);
		TextView messageTV = (TextView)vi.findViewById(R.id.messageTxt);
		TextView dateTimeTV = (TextView)vi.findViewById(R.id.arrivedTime);
		TextView senderTV = (TextView)vi.findViewById(R.id.senderTxt);
	
		
		final GcmMessage gcmMessage = data.get(position);
		// Alternates row backgrounds: odd positions get list_selectortwo and even positions get
		// list_selector.
		if(position%2==1)
		{
			rellay_listrow.setBackgroundResource(R.drawable.list_selectortwo);
		}
		else
		{
			rellay_listrow.setBackgroundResource(R.drawable.list_selector);
		}
		titleTV.setText(gcmMessage.getTitle());
		// Only messages containing ",data:" go through image parsing. Everything else is shown as
		// plain text in the else branch.
		if(gcmMessage.getMessage().contains(",data:")){
	        String inp = "";
	        try{
		        	WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		        	Display dm = wm.getDefaultDisplay();
		        	// Example: on a 1080-pixel-wide display, width becomes 980, and every inline
		        	// image is scaled to that width.
		        	width=dm.getWidth()-100;
	        }
	        catch(Exception ee){
	        	ee.printStackTrace();
	        	System.out.println("width screen error");
	        }
	        try{
	        	inp = gcmMessage.getMessage();
	        	// The lazy quantifiers make each match stop at the first closing brace, so several
	        	// blocks in one message are found separately rather than merged into one match.
	        	final String REGEX = "\\{img:.*?,data:.*?\\}";
	            Pattern p = Pattern.compile(REGEX);
	            Matcher m = p.matcher(inp);
	            int count=0;
	            final List<String> base64List = new ArrayList<String>();
	            final List<String> imgnmlist = new ArrayList<String>();
	    	// Each block is replaced in inp by a numbered placeholder on its own line. Its payload
	    	// and name are stored at the same index in base64List and imgnmlist, so index i ties
	    	// the placeholder, the payload and the file name together.
	    	while(m.find()){
	    		String pat = m.group();
	    		
	            // Example: for "{img:a.png,data:XYZ}" the payload runs from after "data:" up to
	            // the last "}", giving "XYZ".
	            String imageData = pat.substring(pat.indexOf("data:")+5, pat.lastIndexOf("}"));
	            final String placeholder = "__"+count;
	            // The char plus String concatenation yields the string "\n__0\n". String.replace
	            // swaps every identical copy of the block, so repeated identical blocks share one
	            // placeholder.
	            inp = inp.replace(pat,'\n'+placeholder+'\n');
	            base64List.add(imageData);
	            // The name is the trimmed text between "{img:" and the last ",data:", for example
	            // "a.png" from the block above.
	            String imgnm = pat.substring(pat.indexOf("{img:")+5, pat.lastIndexOf(",data:")).trim();
	        
	            imgnmlist.add(imgnm);
	            
	            count++;
	        }
	        // Overlay icon drawn on top of each base64 preview to mark an image that has not been
	        // downloaded yet.
	        final Bitmap mBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.downimg);
            	SpannableStringBuilder builder = new SpannableStringBuilder(inp);
	            for(int i=0;i<base64List.size();i++){
	            	
	            	final String imgn = imgnmlist.get(i);
	            	 // A non-empty result means the full image was downloaded earlier, so the file
	            	 // is preferred over the preview embedded in the message.
	            	 final List<String> listimgnm = listValidFiles(imgn);

	                final String placeholder = "__"+i;
	    	           
	    	           if(listimgnm.size()>0){
	 	            	  String PATH = (Environment.getExternalStorageDirectory().toString())+"/ZplusRecharge/DownloadImages/"+imgn;
	 	                  Bitmap bmp = BitmapFactory.decodeFile(PATH);

	 	            	  
	                      float imgwidth = bmp.getWidth();
	                      float imgheight = bmp.getHeight();
	 	                    // Scales the downloaded file to the target width while keeping its
	 	                    // aspect ratio. Example: a 490×300 image with width 980 gives scale
	 	                    // 2.0 and bounds of 980×600.
	 	                    float scale = width/imgwidth;
	 	                    int wid = (int)(imgwidth*scale);
	 	                    int hig = (int)(imgheight*scale);
	 	                    Drawable img = new BitmapDrawable(bmp);
	 	                    img.setBounds(0, 0,wid , hig);
	 	                    // The ImageSpan covers three characters from the first occurrence of
	 	                    // the placeholder, which is exactly the length of a one-digit
	 	                    // placeholder such as "__0".
	 	                    builder.setSpan(new ImageSpan(img,ImageSpan.ALIGN_BASELINE), inp.indexOf(placeholder), inp.indexOf(placeholder)+3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

	            	  }else{
	            		  // A payload that is not valid base64 makes decode throw, and an
	            		  // undecodable image leaves decodedByte null. Both end in the outer
	            		  // catch, which shows the error text instead.
	            		  byte[] decodedString = Base64.decode(base64List.get(i),Base64.DEFAULT);
	            		  Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	            		  int imgwidth = decodedByte.getWidth();
	                      int imgheight = decodedByte.getHeight();
	                    float scale = ((float) width/imgwidth);
	                    // Offsets that place the overlay icon near the centre. Example: a scaled
	                    // 980×600 preview gives left 980/2−80 = 410 and top 600/2−80 = 220.
	                    int centerwidth = ((int) (imgwidth*scale)/2)-80;
	                    int centerheight = ((int) (imgheight*scale)/2)-80;
	                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedByte, (int) (imgwidth*scale),(int) (imgheight*scale), true);
	                    // Draws the scaled preview and then the icon onto a new ARGB bitmap of the
	                    // same size, so the icon is composited into the picture that the span
	                    // shows.
	                    Bitmap bmOverlay = Bitmap.createBitmap((int) (imgwidth*scale), (int) (imgheight*scale), Bitmap.Config.ARGB_8888);
	                    Canvas canvas = new Canvas(bmOverlay);
	                    canvas.drawBitmap(scaledBitmap, 0, 0, null); 
	                    canvas.drawBitmap(mBitmap, centerwidth, centerheight, null);
	                    Drawable img = new BitmapDrawable(bmOverlay);
	                    img.setBounds(0, 0,bmOverlay.getWidth() , bmOverlay.getHeight());
	                    builder.setSpan(new ImageSpan(img,ImageSpan.ALIGN_BASELINE), inp.indexOf(placeholder), inp.indexOf(placeholder)+3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	            	  }
	            }
		        // After each ImageSpan is placed, a ClickableSpan is added over the same range so
		        // that tapping an inline image reacts.
		        ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);
		        int c =0;
		        for (ImageSpan span : image_spans){
		              // c counts spans in the order getSpans returns them and is used as the index
		              // into imgnmlist, so the click handler looks up the name by that position.
		              final int dd = c;
		        final int start = builder.getSpanStart(span);
			    final int end = builder.getSpanEnd(span);
			    ClickableSpan click_span = new ClickableSpan() {
			        @Override
			        public void onClick(View widget) {
			        	 // The file is checked again at click time, so an image downloaded since
			        	 // the row was drawn opens directly.
			        	 final String imgn = imgnmlist.get(dd);	           
				            final List<String> listimgnm = listValidFiles(imgn);
				            if(listimgnm.size()>0){
				            	String ipath = (Environment.getExternalStorageDirectory().toString())+"/ZplusRecharge/DownloadImages/";

				            	Intent intent = new Intent();
				            	intent.setAction(Intent.ACTION_VIEW);
				            	intent.setDataAndType(Uri.parse("file://" + ipath+listimgnm.get(0)), "image/*");
				            	activity.startActivity(intent);
				            }else{
				            	  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  		{
				            
				        			String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
				        			File bonrixNewFolder = new File(extStorageDirectoryMain + "/ZplusRecharge");
				        			bonrixNewFolder.mkdir();
				        			String extStorageDirectory = (Environment.getExternalStorageDirectory().toString())+"/ZplusRecharge";
				        			File myNewFolder = new File(extStorageDirectory + "/DownloadImages");
				        			myNewFolder.mkdir();
				        			
				        			// The download URL is the upload base with its <cli> token
				        			// replaced and the image name appended.
				        			final String imgpathurl = "http://upload.example:8080/gcm/upload/<cli>/".replace("<cli>", "democlient")+imgn;
									// showProgress must run on the UI thread before the worker
									// starts, because downloadFile writes to the pb, cur_val and
									// dialog fields that it sets.
									showProgress(imgpathurl,imgn);
									new Thread(new Runnable() {
										public void run() {
											downloadFile(imgpathurl,imgn);
										}
									}).start();
								
				            	  }else{
								  // Without mounted storage the image cannot be saved, so it is
								  // fetched into memory on a worker thread and shown in a
								  // full-screen dialog instead.
								  final String imgpathurl = "http://upload.example:8080/gcm/upload/<cli>/".replace("<cli>", "democlient")+imgn;
								  new Thread(new Runnable() {
								  public void run() {
								  URL myFileUrl = null;      
				          
				                    try {
				                            myFileUrl = new URL(imgpathurl);
				                    } catch (MalformedURLException e) {
				                            e.printStackTrace();
				                    }
				                    try {
				                            // If the URL was malformed, myFileUrl stays null here,
				                            // and the failure is not caught by the IOException
				                            // handler below.
				                            HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
				                            conn.setDoInput(true);
				                            conn.connect();
				                            		                           
				                            InputStream is = conn.getInputStream();
				                            final Bitmap bmImg = BitmapFactory.decodeStream(is);
				                            is.close();
				                            conn.disconnect();
				                            ((Activity) activity).runOnUiThread(new Runnable() {
				                            public void run() {

									        // Dialog work must happen on the UI thread, so the
									        // decoded bitmap is handed over through runOnUiThread.
									        final Dialog viewDialog112 = new Dialog(activity);
									        viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
									        viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
									        LayoutInflater lin1 =(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
									        View dialogView112 = lin1.inflate(R.layout.imagefromurl, null);
									        viewDialog112.setContentView(dialogView112);
									        viewDialog112.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
									        viewDialog112.show();	
									        ImageView img_fromweb = (ImageView)dialogView112.findViewById(R.id.imagefromweb);
									        img_fromweb.setImageBitmap(bmImg);
				                            }
				                            });
				                            
				                    } catch (IOException e) {
				                            e.printStackTrace();
				                    }
								  }
								  }).start();
				              
				            	  // Shown right away on the UI thread while the worker thread may
				            	  // still be fetching the image.
				            	  Toast.makeText(activity, "External Memory card is not available for usage.", Toast.LENGTH_LONG).show();
				            	  }
				              
				            }
			        }
			    };
			    
			    // Removes any ClickableSpan already on this range before adding the new one, so
			    // each image has only one click handler.
			    ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class);
		        if(click_spans.length != 0) {
		            for(ClickableSpan c_span : click_spans) {
		                builder.removeSpan(c_span);
		            }
		        }
		        // The span length matches the ImageSpan it wraps, so only taps on the picture
		        // trigger the handler.
		        builder.setSpan(click_span, start, end, Spanned.SPAN_POINT_MARK);
		        c++;
		    }
            messageTV.setText(builder);
            // LinkMovementMethod is what sends taps on the text view to the ClickableSpans.
            // Without it the images would not respond.
            messageTV.setMovementMethod(LinkMovementMethod.getInstance());
	        }catch(Exception ee){
	        	System.out.println("error exception set image in text");
	            // Any failure while parsing, decoding or building spans falls back to an error
	            // line followed by inp, which may already contain the numbered placeholders.
	            messageTV.setText("Error to encoding message.\n"+inp);
	            ee.printStackTrace();
	            }
		}else{
			
		messageTV.setText(gcmMessage.getMessage());
		}
		dateTimeTV.setText(gcmMessage.getDateTime()+"");
		senderTV.setText(gcmMessage.getSender());

		// The long-press dialog offers delete (only in "M" mode), share of the row snapshot, share
		// of downloaded images and share of the text. Returning true consumes the press, so the
		// click listener does not fire as well.
		rellay_listrow.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
		        final Dialog viewDialog112 = new Dialog(activity);
		        viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		        viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        LayoutInflater lin1 =(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		        View dialogView112 = lin1.inflate(R.layout.deletesharedialog, null);
		        viewDialog112.setContentView(dialogView112);
		        viewDialog112.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		        viewDialog112.show();	
		        
		        ImageView imagedelete = (ImageView) dialogView112.findViewById(R.id.imagedelete);
		        TextView textViewdelete = (TextView) dialogView112.findViewById(R.id.textViewdelete);
		        ImageView imagewhatsapp = (ImageView) dialogView112.findViewById(R.id.imagewhatsapp);
		        ImageView imagewhatsappimg = (ImageView) dialogView112.findViewById(R.id.imagewhatsappimg);
		        ImageView imagewhatsappall = (ImageView) dialogView112.findViewById(R.id.imagewhatsappall);
		       
		        // Delete controls are hidden unless the layout itself shows them, and they are
		        // made visible only when adaptview equals "M" ignoring case.
		        if(adaptview.equalsIgnoreCase("M")){
		        	textViewdelete.setVisibility(View.VISIBLE);
		            imagedelete.setVisibility(View.VISIBLE);
		        }
		        
	        	imagedelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					          // Deletes the message from the data source by its id, then removes
					          // it from the list at the position this row was bound with, and
					          // refreshes the main activity's adapter.
					          int id = gcmMessage.getId();
			          		  MobileRechargeActivity.gcmMessageDataSource.deletemsg(id);
			          		  data.remove(position);
			          		  MobileRechargeActivity.adaptermsg.notifyDataSetChanged();
				          viewDialog112.dismiss();
						
					}
				
				});
		        
		        imagewhatsappall.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v1) {
					    // v is the long-pressed row view captured from onLongClick, not the share
					    // button, so the image shows the whole row.
					    Bitmap b = getBitmapFromView(v);
					    // The snapshot is written to chart.jpg at the root of external storage and
					    // overwrites the previous one each time.
					    File chart = new File(Environment.getExternalStorageDirectory(), "chart.jpg");
					    try {
				            FileOutputStream fos = new FileOutputStream(chart);
	
				            if (fos != null) {
				            	// JPEG at quality 100, the highest setting.
				            	b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				            fos.close();
	
				            }
				    } catch (Exception e) 
				    {
				        System.out.println("error in cpmpress bitmap");
				        e.printStackTrace();
				    }
						      // Writes nothing if compression failed, but the share intent is
						      // still sent with the file's URI.
						      v.setDrawingCacheEnabled(false);
						      Intent intent=new Intent();
						      intent.setAction(Intent.ACTION_SEND);
						      Uri phototUri = (Uri.fromFile(chart));
	
						      intent.setData(phototUri);
						      intent.setType("image/*");
						      intent.putExtra(Intent.EXTRA_STREAM, phototUri);
						     
						      activity.startActivity(intent);
						      
						      
				          viewDialog112.dismiss();
						
					}
					 private Bitmap getBitmapFromView(View v) {
				           
				            // The canvas is 50 pixels larger than the view in each direction, and
				            // the translate below leaves a 25-pixel border on every side. Example:
				            // a 600×120 row gives a 650×170 bitmap.
				            Bitmap returnedBitmap = Bitmap.createBitmap( v.getWidth() + 50,( v.getHeight() + 50),Bitmap.Config.ARGB_8888);
				            Canvas canvas = new Canvas(returnedBitmap);
				            Drawable bgDrawable =v.getBackground();
				            if (bgDrawable!=null) 
				                bgDrawable.draw(canvas);
				            else 
				                canvas.drawColor(Color.WHITE);
				            
				            // The background is painted over the whole canvas first, and only the
				            // row itself is shifted into the border.
				            canvas.translate(25, 25);
				            
				            v.draw(canvas);
				            return returnedBitmap;
				    }
				
				});
		        
		        imagewhatsappimg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Collects the names of every image block in the message and shares only
						// those that were already downloaded. Blocks whose file is missing are
						// left out.
						String text = gcmMessage.getMessage();
						if(text.contains(",data:")){
					           	String inp = text;
					        	final String REGEX = "\\{img:.*?,data:.*?\\}";
					            Pattern p = Pattern.compile(REGEX);
					            Matcher m = p.matcher(inp);
					            int count=0;
					            final List<String> imgnmlist = new ArrayList<String>();
					    	while(m.find()){
					    		String pat = m.group();

					            String imgnm = pat.substring(pat.indexOf("{img:")+5, pat.lastIndexOf(",data:")).trim();
					        
					            imgnmlist.add(imgnm);
					            
					            count++;
					        }
					    // Uses the inner listValidFiles, which returns full paths, so Uri.fromFile
					    // gets an absolute file and not a bare name.
					    ArrayList<Uri> listimguri = new ArrayList<Uri>();     	
					    for(int i=0;i<imgnmlist.size();i++)    {
			            	final String imgn = imgnmlist.get(i);	           
				            final List<String> listimgnm = listValidFiles(imgn);
				            for(int j=0;j<listimgnm.size();j++){
				            	listimguri.add(Uri.fromFile(new File(listimgnm.get(j))));
				            }
					    }
					    viewDialog112.dismiss();
					    // With no downloaded file for any block, a toast asks the user to download
					    // first instead of sending an empty share.
					    if(listimguri.size()>0){
					     	Intent wa   = new Intent(Intent.ACTION_SEND_MULTIPLE);
					      	if (wa != null) {
					             wa.setType("image/*");
					             // setPackage limits the send to one installed app, and
					             // createChooser wraps it in a chooser titled "Send Image".
					             wa.setPackage("com.whatsapp"); 
					      		 wa.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listimguri);
					             activity.startActivity(Intent.createChooser(wa, "Send Image"));
					      	} else {
					            Toast.makeText(activity, "WhatsApp not Installed." , Toast.LENGTH_SHORT).show();
					         }
					    }else{
					    	Toast.makeText(activity, "First download image then you can share.", Toast.LENGTH_SHORT).show();
					    }
					    }else{
					    viewDialog112.dismiss();
					    Toast.makeText(activity, "There is no any Image to Share.", Toast.LENGTH_SHORT).show();
					    }
					}
		            // returns the full paths of the downloaded files named imgn
		            private List<String> listValidFiles(final String imgn) {
				        final List<String> filelis = new ArrayList<String>();

				            if (Environment.getExternalStorageState().equals(
				                    Environment.MEDIA_MOUNTED))  		{
				                	String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
				            			File bonrixNewFolder = new File(extStorageDirectoryMain + "/ZplusRecharge");
				            			bonrixNewFolder.mkdir();
				            			String extStorageDirectory1 = (Environment.getExternalStorageDirectory().toString())+"/ZplusRecharge";
				            			File myNewFolder = new File(extStorageDirectory1 + "/DownloadImages");
				            			myNewFolder.mkdir();
				            			
				                     File dir= new File((Environment.getExternalStorageDirectory().toString())+"/ZplusRecharge/DownloadImages");
				                     
				                     // As in the outer helper, the filter collects matches as a
				                     // side effect and rejects every name, so the array returned
				                     // by list is ignored.
				                     dir.list(new FilenameFilter() {
	
					                     public boolean accept(File dir, String name) {
					                             if (name.equals(imgn)){
					                            	 filelis.add((Environment.getExternalStorageDirectory().toString())+"/ZplusRecharge/DownloadImages/"+name);
					                             
					                             }
					                             return false;
					
					                     }
				                    });
				            }
				        return filelis;

				}
				
				});
		        
		        imagewhatsapp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String text = gcmMessage.getMessage();
						// Image blocks are replaced by "<Image N>" lines so that only readable
						// text is shared. Example: "Hi{img:a.png,data:XYZ}" becomes "Hi\n<Image
						// 0>\n".
						if(text.contains(",data:")){
					           	String inp = text;
					        	final String REGEX = "\\{img:.*?,data:.*?\\}";
					            Pattern p = Pattern.compile(REGEX);
					            Matcher m = p.matcher(inp);
					            int count=0;
					    	while(m.find()){
					    		String pat = m.group();

					            final String placeholder = "<Image "+count+">";
					            inp = inp.replace(pat,'\n'+placeholder+'\n');
					            count++;
					        }
					    text = inp;
					    viewDialog112.dismiss();
					    // The check is made after replacement, so a message made only of image
					    // blocks still counts as non-empty because of the placeholders.
					    if(text.trim().length()>0){
					    	Intent wa   = new Intent(android.content.Intent.ACTION_SEND);
					             wa.setType("text/plain");
					             wa.setPackage("com.whatsapp"); 
					            if (wa != null) {
					            	 wa.putExtra(Intent.EXTRA_TEXT, text);
					                activity.startActivity(Intent.createChooser(wa, "Send Message"));
					            } else {
					                Toast.makeText(activity, "WhatsApp not Installed." , Toast.LENGTH_SHORT).show();
					            }
					    }else{
					    	viewDialog112.dismiss();
					    	Toast.makeText(activity, "There is no any text to Share.", Toast.LENGTH_SHORT).show();
					    }
					    }else{
					    	if(text.trim().length()>0){
					    		viewDialog112.dismiss();
						    	Intent wa   = new Intent(android.content.Intent.ACTION_SEND);
						             wa.setType("text/plain");
						             wa.setPackage("com.whatsapp"); 
						            if (wa != null) {
						            	 wa.putExtra(Intent.EXTRA_TEXT, text);
						                activity.startActivity(Intent.createChooser(wa, "Send Message"));
						            }else {
						                Toast.makeText(activity, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
						            }
						    }else{
						    	viewDialog112.dismiss();
						    	Toast.makeText(activity, "There is no any text to Share.", Toast.LENGTH_SHORT).show();
						    }
					    }
					}
				
				});

			return true;
			}
		});
		// A tap opens a dialog with the message text, a copy button and a share button. Messages
		// with image blocks show "<Image N>" lines instead of the raw payloads.
		rellay_listrow.setOnClickListener(new View.OnClickListener() {
			
		    // Per-listener list rebuilt on every click with blocks reduced to the form
		    // {img:name,data:img.name.data}, keeping each name but dropping the payload.
		    private List<String> fwdImageList = new ArrayList<String>();

			public void onClick(View v) {
				String msg = gcmMessage.getMessage();
				
				if(msg.contains(",data:")){
					fwdImageList.clear();
			           	final String REGEX = "\\{img:.*?,data:.*?\\}";
			            Pattern p = Pattern.compile(REGEX);
			            // Written into the adapter-wide field so that the copy and share buttons
			            // created below read the same converted text.
			            messageText = msg;
			            int count=0;
			        	try{
				            Matcher m = p.matcher(messageText);
				    	while(m.find()){
				    		final String pat = m.group();
				            final String placeholder = "<Image "+count+">";
				            messageText = messageText.replace(pat,'\n'+placeholder+'\n');
				            String imgnm = pat.substring(pat.indexOf("{img:")+5, pat.lastIndexOf(",data:")).trim();
				            String resp = "{img:"+imgnm+",data:img."+imgnm+".data}";
				            fwdImageList.add(resp);
				            count++;
				        }
			        }catch(Exception ee){
			        	System.out.println("error exception set image in text");
			            // On failure the dialog still opens, showing only the error line.
			            messageText = "Error to encoding message.";
			            ee.printStackTrace();
			        }
					
					String title = gcmMessage.getTitle();
					// A null title, or a title stored as the literal text "null", is shown as
					// empty so the header does not read "null - ...".
					if(title==null || title.equalsIgnoreCase("null"))title="";
					
			        String datetime = gcmMessage.getDateTime()+"";

					
			        final Dialog viewDialog112 = new Dialog(activity);
			        viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			        viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        LayoutInflater lin1 =(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				        View dialogView112 = lin1.inflate(R.layout.alertdialog, null);
				        viewDialog112.setContentView(dialogView112);
				        viewDialog112.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				        viewDialog112.show();	
			        TextView adtxttitle = (TextView) dialogView112.findViewById(R.id.adtxttitle);
			        TextView adtxtmsg = (TextView) dialogView112.findViewById(R.id.adtxtmsg);
			        
			        Button adbtncopy = (Button) dialogView112.findViewById(R.id.adbtncopy);
			        Button adbtnshare = (Button) dialogView112.findViewById(R.id.adbtnshare);
			        Button adbtnclose = (Button) dialogView112.findViewById(R.id.adbtnclose);
			        adtxttitle.setText(title+" - "+datetime);
			        adtxtmsg.setText(messageText+"");
			        adbtnclose.setOnClickListener(new View.OnClickListener() {
						
			            @Override
			            public void onClick(View v) {
						          
			            	viewDialog112.dismiss();						
			          }
			        });
			        // The copy button puts the converted text on the clipboard, then closes the
			        // dialog and confirms with a toast.
			        adbtncopy.setOnClickListener(new View.OnClickListener() {
						
			            @Override
			            public void onClick(View v) {
						          
			            	  
			            	  ClipboardManager manager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				          	  manager.setText(messageText+"");                 	                          	  
				          	  viewDialog112.dismiss();
				          	  Toast.makeText(activity, "Copy text successfully.\n--------------------------\nNow you can Paste this text anywhere.", Toast.LENGTH_LONG).show();						
				          }
				  
			        });
			        // Share also copies the text to the clipboard before sending it as plain text
			        // through ACTION_SEND, with no target app set, so the system picks the
			        // receiver.
			        adbtnshare.setOnClickListener(new View.OnClickListener() {
						
			            @Override
			            public void onClick(View v) {
						  try{         
			            	  ClipboardManager manager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				          	  manager.setText(messageText+"");
				          	  String cpymsg = messageText+"";
				          	  viewDialog112.dismiss();
				          	  Intent sendIntent = new Intent();
				          	  sendIntent.setAction(Intent.ACTION_SEND);
				          	  sendIntent.putExtra(Intent.EXTRA_TEXT, cpymsg);
				          	  sendIntent.setType("text/plain");
				          	  activity.startActivity(sendIntent);
						  }catch(Exception ee){
							  ee.printStackTrace();
						  }
				      }
					  
			        });
				  
					
				}else{
					
				
				// Messages without image blocks use the raw text directly and do not touch the
				// shared messageText field.
				String title = gcmMessage.getTitle();
				if(title==null || title.equalsIgnoreCase("null"))title="";
				
		        String datetime = gcmMessage.getDateTime()+"";

				
		        final Dialog viewDialog112 = new Dialog(activity);
		        viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		        viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        LayoutInflater lin1 =(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			        View dialogView112 = lin1.inflate(R.layout.alertdialog, null);
			        viewDialog112.setContentView(dialogView112);
			        viewDialog112.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			        viewDialog112.show();	
		        TextView adtxttitle = (TextView) dialogView112.findViewById(R.id.adtxttitle);
		        TextView adtxtmsg = (TextView) dialogView112.findViewById(R.id.adtxtmsg);
		        
		        Button adbtncopy = (Button) dialogView112.findViewById(R.id.adbtncopy);
		        Button adbtnshare = (Button) dialogView112.findViewById(R.id.adbtnshare);
		        Button adbtnclose = (Button) dialogView112.findViewById(R.id.adbtnclose);
		        adtxttitle.setText(title+" - "+datetime);
		        adtxtmsg.setText(msg+"");
		        adbtnclose.setOnClickListener(new View.OnClickListener() {
					
		            @Override
		            public void onClick(View v) {
					          
		            	viewDialog112.dismiss();						
		          }
		        });
		        adbtncopy.setOnClickListener(new View.OnClickListener() {
					
		            @Override
		            public void onClick(View v) {
					          
		            	  
		            	  ClipboardManager manager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			          	  manager.setText(msg+"");                 	                          	  
			          	  viewDialog112.dismiss();
			          	  Toast.makeText(activity, "Copy text successfully.\n--------------------------\nNow you can Paste this text anywhere.", Toast.LENGTH_LONG).show();						
			          }
			  
		        });
		        adbtnshare.setOnClickListener(new View.OnClickListener() {
					
		            @Override
		            public void onClick(View v) {
					  try{         
		            	  ClipboardManager manager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			          	  manager.setText(msg+"");
			          	  String cpymsg = msg+"";
			          	  viewDialog112.dismiss();
			          	  Intent sendIntent = new Intent();
			          	  sendIntent.setAction(Intent.ACTION_SEND);
			          	  sendIntent.putExtra(Intent.EXTRA_TEXT, cpymsg);
			          	  sendIntent.setType("text/plain");
			          	  activity.startActivity(sendIntent);
					  }catch(Exception ee){
						  ee.printStackTrace();
					  }
			      }
				  
		        });
			  
				}
			}
		});

		return vi;
	
	}
	/**
	 * Builds a non-cancelable progress dialog and stores it, its label and its bar in the dialog,
	 * cur_val and pb fields that downloadFile and showError later use. imgpathurl is not used
	 * here.
	 */
	protected void showProgress(final String imgpathurl, final String imgn) {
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
         
        pb = (ProgressBar)dialog.findViewById(R.id.progress_bar); 
        pb.setProgress(0);
        // The bar starts at 0. Its maximum is set by downloadFile once the content length is
        // known.
        pb.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress));
		
	}
	/**
	 * Byte counters shared between the download thread and the UI runnables it posts, which read
	 * them when they run rather than when they are posted.
	 */
	int downloadedSize = 0; 
    int totalSize = 0;
	/**
	 * Runs on a worker thread. It streams the image into DownloadImages under the given name,
	 * reports progress to the dialog, and on any failure shows the error and deletes the partial
	 * file.
	 */
	private void downloadFile(String imgpathurl,String imgn1) {
		FileOutputStream fileOutput = null;
		File file12 = null;
        try {
			// Reset at the start of each download, because the fields outlive a single call.
			downloadedSize = 0; 
	        totalSize = 0;
        	URL url = new URL(imgpathurl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			File SDCardRoot = new File((Environment.getExternalStorageDirectory().toString())+"/ZplusRecharge/DownloadImages");
		    File target = new File(SDCardRoot, imgn1);
		    // Refuses a name that would resolve outside DownloadImages, for example one containing
		    // "../". The IOException thrown here is reported through showError like any other I/O
		    // failure.
		    if (!isInsideFolder(SDCardRoot, target)) {
		    	throw new IOException("Invalid file name: " + imgn1);
		    }
		    // file12 is set only after the folder check passes, so the catch blocks can delete
		    // only a file that this call created.
		    file12 = target;
			fileOutput = new FileOutputStream(file12);
			InputStream inputStream = urlConnection.getInputStream();
			// getContentLength returns -1 when the server sends no length, and that value becomes
			// the bar's maximum.
			totalSize = urlConnection.getContentLength();
			((Activity) activity).runOnUiThread(new Runnable() {
				public void run() {
					pb.setMax(totalSize);
				}
			});
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			// Copies in chunks of up to 1024 bytes. The loop ends when read returns -1 at end of
			// stream.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				((Activity) activity).runOnUiThread(new Runnable() {
					public void run() {
						pb.setProgress(downloadedSize);
						// Example: 512 of 2048 bytes gives 512/2048×100 = 25, shown as 25%. The
						// counts shown are byte totals.
						float per = ((float) downloadedSize / totalSize) * 100;
						cur_val.setText("Downloaded " + downloadedSize + "KB / "+ totalSize + "KB (" + (int) per + "%)");
					}
				});
			}
			fileOutput.close();
			inputStream.close();
			urlConnection.disconnect();
					// In "M" mode the main activity's adapter is refreshed afterward, so its rows
					// are drawn again and can now find the saved file.
					dialog.dismiss();
			((Activity) activity).runOnUiThread(new Runnable() {
				public void run() {
		  		       if(adaptview.equalsIgnoreCase("M")){
		        			MobileRechargeActivity.adaptermsg.notifyDataSetChanged();				
		        			}
				}
	         });
		} catch (final MalformedURLException e) {
			// Each failure branch reports through showError, which dismisses the progress dialog,
			// and removes any partly written file.
			showError("Error : " + e);
			if(file12!=null && file12.exists()){file12.delete();}
			e.printStackTrace();
		} catch (final IOException e) {
			showError("Error : " + e);
			if(file12!=null && file12.exists()){file12.delete();}
			e.printStackTrace();
		} catch (final Exception e) {
			showError("Error : Please check your internet connection " + e);
			if(file12!=null && file12.exists()){file12.delete();}
			e.printStackTrace();
		}
	}
	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links, before any file is
	 * opened.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Requiring the separator after the base rejects the base itself and sibling folders whose
		// names begin with the same text.
		return filePath.startsWith(basePath + File.separator);
	}
	/**
	 * Can be called from the worker thread: the dismiss and the toast are posted to the UI thread.
	 * The progress dialog must already exist.
	 */
	void showError(final String err) {
		((Activity) activity).runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
			}
		});
	}
 
}
