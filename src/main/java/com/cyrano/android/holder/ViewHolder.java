/*
 * Holds references to a set of widgets (five image buttons, two image views, five text views, two
 * layouts and a progress bar) so that code which has found them once can reach them again through
 * getters. Nothing is looked up or created here. Every field starts null and changes only through
 * its setter, and each getter returns whatever was last stored, with no checks.
 */
package com.cyrano.android.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder
{
  /**
   * The four numbered submit buttons share one type and are told apart only by the accessor used:
   * getBtnSubmit1 through getBtnSubmit4 map one-to-one onto these fields.
   */
  private ImageButton _btnSubmit1;
  private ImageButton _btnSubmit2;
  private ImageButton _btnSubmit3;
  private ImageButton _btnSubmit4;
  private ImageButton _btnCheck;

  private ImageView _imageFavorite;
  private ImageView _imageView;

  /**
   * Four labelled text views plus a generic _textView, each with its own getter and setter pair;
   * setting one never touches another.
   */
  private TextView _textFilename;
  private TextView _textLength;
  private TextView _textSize;
  private TextView _textLastModified;
  private TextView _textView;

  /**
   * The two layouts differ in type, RelativeLayout for the info layout and LinearLayout for the
   * panel, so passing the wrong kind to a setter fails at compile time.
   */
  private RelativeLayout _layoutInfo;
  private LinearLayout _layoutPanel;

  private ProgressBar _progressBar;

  
  /**
   * Empty constructor. The holder is filled afterwards through the setters, so any getter called
   * before its setter returns null.
   */
  public ViewHolder()
  {
    
  }


  public ImageButton getBtnCheck()
  {
    return _btnCheck;
  }


  public void setBtnCheck(ImageButton btnCheck)
  {
    _btnCheck = btnCheck;
  }


  public ImageView getImageFavorite()
  {
    return _imageFavorite;
  }


  public void setImageFavorite(ImageView imageFavorite)
  {
    _imageFavorite = imageFavorite;
  }


  public TextView getTextFilename()
  {
    return _textFilename;
  }


  public void setTextFilename(TextView textFilename)
  {
    _textFilename = textFilename;
  }


  public TextView getTextLength()
  {
    return _textLength;
  }


  public void setTextLength(TextView textLength)
  {
    _textLength = textLength;
  }


  public TextView getTextLastModified()
  {
    return _textLastModified;
  }


  public void setTextLastModified(TextView textLastModified)
  {
    _textLastModified = textLastModified;
  }


  public TextView getTextSize()
  {
    return _textSize;
  }


  public void setTextSize(TextView textSize)
  {
    _textSize = textSize;
  }


  public RelativeLayout getLayoutInfo()
  {
    return _layoutInfo;
  }


  public void setLayoutInfo(RelativeLayout layoutInfo)
  {
    _layoutInfo = layoutInfo;
  }


  public LinearLayout getLayoutPanel()
  {
    return _layoutPanel;
  }


  public void setLayoutPanel(LinearLayout layoutPanel)
  {
    _layoutPanel = layoutPanel;
  }


  public ImageButton getBtnSubmit1()
  {
    return _btnSubmit1;
  }


  public void setBtnSubmit1(ImageButton btnSubmit1)
  {
    _btnSubmit1 = btnSubmit1;
  }


  public ImageButton getBtnSubmit2()
  {
    return _btnSubmit2;
  }


  public void setBtnSubmit2(ImageButton btnSubmit2)
  {
    _btnSubmit2 = btnSubmit2;
  }
  
  
  public ImageButton getBtnSubmit3()
  {
    return _btnSubmit3;
  }


  public void setBtnSubmit3(ImageButton btnSubmit3)
  {
    _btnSubmit3 = btnSubmit3;
  }


  public ImageButton getBtnSubmit4()
  {
    return _btnSubmit4;
  }


  public void setBtnSubmit4(ImageButton btnSubmit4)
  {
    _btnSubmit4 = btnSubmit4;
  }


  public ProgressBar getProgressBar()
  {
    return _progressBar;
  }


  public void setProgressBar(ProgressBar progressBar)
  {
    _progressBar = progressBar;
  }


  public ImageView getImageView()
  {
    return _imageView;
  }


  public void setImageView(ImageView imageView)
  {
    _imageView = imageView;
  }


  public TextView getTextView()
  {
    return _textView;
  }


  public void setTextView(TextView textView)
  {
    _textView = textView;
  }
}
