/*
 * Wraps one MIDP Image together with its width and height, so a pooled holder can be refilled or
 * emptied in place.
 */
package airborne;

import java.io.IOException;

import javax.microedition.lcdui.Image;

class ImageHolder// 图像处理，包括加载、清除和获取图像的宽度和高度。
{
  public Image image = null;
  int imageWidth = 0;
  int imageHeight = 0;

  ImageHolder() {
  }

  ImageHolder(String imagePath)
  {
    loadImage(imagePath);
  }

  /**
   * Returns 0 on success or -1 on IOException. On failure the previous image and sizes are kept,
   * because createImage throws before anything is assigned.
   */
  public int loadImage(String imagePath)//将 ImageHolder 的 image 成员设置为该图像 赋值
  {
    try
    {//创建图像
      this.image = Image.createImage(imagePath);
      this.imageWidth = this.image.getWidth();
      this.imageHeight = this.image.getHeight();
    }
    catch (IOException e) {
      return -1;
    }
    return 0;
  }

  public void clear() {
    //清空
    this.image = null;
    this.imageHeight = 0;
    this.imageWidth = 0;
  }

  public int getWidth() {
    return this.imageWidth;
  }

  public int getHeight() {
    return this.imageHeight;
  }
}
