/*
 * Renders text as a stylised QR code by encoding it with ZXing as a 33-module version-4 matrix,
 * sampling one point per 9-px module into a 33x33 list of QrInfo, and merging runs of dark modules
 * into shapes. createData clears the finder and alignment areas, then tags each remaining dark
 * point as a 2x2 block, a 3- or 4-module vertical or horizontal run, or a single point, hiding the
 * points each shape covers. The draw helpers then stretch a matching drawable over each shape's
 * rectangle on a bitmap four times the matrix size. The finder and alignment marks are drawn last,
 * from a separate drawable. The sizes 300, 9 and 33 depend on each other, so changing one means
 * changing all three.
 */
package com.cylelor.dafang.utils.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.text.TextUtils

import com.cylelor.dafang.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.Hashtable

/**
 * @description 二维码工具类
 */
object QrCustomUtil {
    /**
     * Every matrix coordinate is multiplied by this when drawn, so the 300-px matrix becomes a
     * 1200x1200 bitmap and a 9-px module becomes a 36-px tile.
     */
    private const val   scale=4
    private const val   RECTANGLE=1
    /**
     * Shape codes that createData stores on QrInfo and the draw loop switches on; the 31 variants
     * cover four modules, and plain VERTICAL and HORIZONTAL cover three.
     */
    private const val   BLOCK=2
    private const val   VERTICAL=3
    private const val   HORIZONTAL=4
    private const val   POINT=5
    private const val   VERTICAL31=6
    private const val   HORIZONTAL31=7

    /**
     * Fixes the size at 300x300, which with version 4 gives ZXing a whole 9 px per module, the
     * spacing that the sampling and createData assume.
     */
    fun createQRCodeBitmap(content: String,context:Context): Bitmap? {
        return createQRCodeBitmap(content, 300, 300, "UTF-8", "L", "0",context)
    }
    /**
     * Returns null for empty content, a negative size, or any exception during encoding or
     * drawing; otherwise returns a new bitmap that the caller owns.
     */
    private fun createQRCodeBitmap(content: String, width: Int, height: Int, character_set: String,
                                   error_correction: String, margin: String,context:Context): Bitmap? {

        if (TextUtils.isEmpty(content))
            return null

        if (width < 0 || height < 0)
            return null

        try {
            // The charset hint is added only when a name is given, and the other hints are always
            // set to level L, margin 0 and version 4.
            val hst = Hashtable<EncodeHintType, Any>()
            /*
            * -设置字符集编码类型
            */
            if (!TextUtils.isEmpty(character_set)) {
                hst[EncodeHintType.CHARACTER_SET] = character_set
            }


            /*
              * -设置容错级别
              */
            hst[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L

            /*
              * -设置空白边距的宽度
              */
            hst[EncodeHintType.MARGIN] = 0

            // Version 4 is the 33-module code that the 9-px sampling grid below is built for.
            hst[EncodeHintType.QR_VERSION] = 4


            // With a 33-module code and no margin, ZXing scales by 300/33 = 9 and centres 297 px
            // in 300, so module k covers pixels 9k+1 through 9k+9. Content that does not fit
            // version 4 makes encode throw, which ends in the catch.
            val bitMatrix: BitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                width, height, hst)

            //按9像素的间隔取样所有的点
            var datas = ArrayList<QrInfo>()
            // Both loops run 300/9 = 33 times and use width for both axes, which relies on width
            // equalling height. Because x is the outer loop, point (i, j) is at index i*33+j. So
            // index+1 is the point below, and index+33 is the point to the right.
            for (i in 0 until width / 9) {
                for (j in 0 until width / 9) {
                    // The +1 lands on the first pixel of module i, for example i=1 gives pixel 10.
                    // For i=0 it gives pixel 0, which is padding, and the two passes below correct
                    // this. The largest value is 289, so the bound check always passes at this
                    // size.
                    var tempx = if (i == 0) 0 else i * 9 + 1
                    var tempy = if (j == 0) 0 else j * 9 + 1
                    if (tempx < width && tempy < width) {
                        var qrInfo = QrInfo()
                        qrInfo.setX(tempx)
                        qrInfo.setY(tempy)
                        qrInfo.setShow(bitMatrix.get(tempx, tempy))
                        datas.add(qrInfo)

                    }
                }
            }


            //第一列和第一行的点改取相邻一格的颜色
            var tempDatas = ArrayList<QrInfo>()
            // Points in column 0 were read from padding pixel 0, so they take their colour from
            // pixel 9, the last pixel of module 0.
            datas.forEach {
                if (it.getX() == 0) {
                    tempDatas.add(it)

                }
            }
            tempDatas.forEach {
                it.setShow(bitMatrix.get(it.getX() + 9, it.getY()))

            }
            tempDatas = ArrayList<QrInfo>()
            // Row 0 gets the same correction, reading pixel 9 on the y axis.
            datas.forEach {
                if (it.getY() == 0) {
                    tempDatas.add(it)
                }
            }
            tempDatas.forEach {
                it.setShow(bitMatrix.get(it.getX(), it.getY() + 9))

            }
            //生成所有点的属性

            createData(datas, 9, width, height)


            // ARGB_8888 bitmaps start fully transparent, and light modules are never drawn, so the
            // background stays transparent.
            val destBitmap = Bitmap.createBitmap(width * scale, height * scale, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(destBitmap)
            // The shape drawables are decoded on every call and recycled once all shapes are
            // drawn.
            val block = BitmapFactory.decodeResource(context?.getResources(), R.drawable.qrcode_comon_block)
            val vertical = BitmapFactory.decodeResource(context?.getResources(), R.drawable.qrcode_comon_vertical_short)
            val horizontal = BitmapFactory.decodeResource(context?.getResources(), R.drawable.qrcode_comon_horizontal_short)
            val point = BitmapFactory.decodeResource(context?.getResources(), R.drawable.qrcode_comon_point)
            val horizontal31 = BitmapFactory.decodeResource(context?.getResources(), R.drawable.qrcode_comon_horizontal_long)
            val vertical31 = BitmapFactory.decodeResource(context?.getResources(), R.drawable.qrcode_comon_vertical_long)
            val paint = Paint()
            //加上抗锯齿效果 
            val pfd = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG)

            // Bitmap filtering smooths the stretched drawables, and the draw filter adds
            // anti-aliasing to every canvas draw.
            paint.setFilterBitmap ( true )
            paint.setAntiAlias ( true )
            canvas.setDrawFilter (  pfd )
            //绘制
            datas.forEach {
                // Each shape is drawn once, from its origin point; the points it covered were only
                // hidden, and createData gave them no type of their own.
                if(it.getType()==BLOCK){
                    drawBlock(block,canvas,it,9,paint)
                }else if(it.getType()==VERTICAL){
                    drawVertical(vertical,canvas,it,9,paint)
                }else if (it.getType()==HORIZONTAL){
                    drawHorizontal(horizontal,canvas,it,9,paint)
                }else if (it.getType()==VERTICAL31){
                    drawVertical31(vertical31,canvas,it,9,paint)
                } else if (it.getType()==HORIZONTAL31){
                    drawHorizontal31(horizontal31,canvas,it,9,paint)
                }else if(it.getType()==POINT){
                    drawPoint(point,canvas,it,9,paint)
                }
            }
            //绘制定位点
            drawPosition(canvas,width,9,context,paint)
            //绘制校正点
            drawAlignment(canvas,width,9,context,paint)
            //垃圾收集
            block.recycle()
            // Recycling happens only after the last shape draw, because the bitmaps cannot be
            // drawn once recycled. drawPosition and drawAlignment decode and recycle their own
            // drawable.
            vertical.recycle()
            vertical31.recycle()
            horizontal.recycle()
            horizontal31.recycle()
            point.recycle()
            return destBitmap
        } catch (e: Exception) {
            // Any failure, including data too large for version 4, returns null instead of a
            // partial bitmap.
            return null
        }
    }

    /**
     * Runs in two passes. The first hides the finder and alignment areas so no shape draws over
     * them. The second, in index order, gives the first dark point of each shape its type and
     * hides every point the shape uses, so no point is claimed twice.
     */
    private fun createData(data: ArrayList<QrInfo>?, moudle: Int, width: Int, height: Int) {
        data?.forEach {

            // With moudle 9, x <= 63 keeps sample x values 0 to 55 (modules 0–6), and x >= 228
            // keeps 226 is excluded and 235 to 289 (modules 26–32). Together these mark the three
            // 7x7 finder corners.
            if (    (it.getX() <= moudle * 7 && it.getY() <= moudle * 7)
                    || (it.getX() >= width - moudle * 7 - moudle && it.getY() <= moudle * 7)
                    || (it.getX() <= moudle * 7 && it.getY() >= height - moudle * 7 - moudle)) {
                it.setShow(false)
                it.setChecked(true)

            }
            // The range 210 to 255 on each axis holds modules 24–28, the 5x5 square that
            // drawAlignment covers.
            if (   it.getX() >= width - moudle * 5 - moudle * 5
                    && it.getX() <= width - moudle * 5
                    && it.getY() >= width - moudle * 5 - moudle * 5
                    && it.getY() <= width - moudle * 5
                    )
            {
                it.setShow(false)
                it.setChecked(true)

            }
        }

        //每列33个点
        for (index in  0 until data!!.size) {
            // The shapes are tried from largest to smallest: block, vertical 4, vertical 3,
            // horizontal 4, horizontal 3, point. For example, five dark modules in a column become
            // a 4-run. The fifth module fails every 2-, 3- and 4-module test and becomes a POINT,
            // unless a neighbour to its right lets it join a horizontal run.
            if (matchBlock(data, index, 33)) {
                data[index].setType(BLOCK)
                data[index].setShow(false)
                // index+1 is the module below, in the same column, and index+33 is the module to
                // its right.
                data[index+1].setShow(false)
               data[index+33].setShow(false)
                data[index+33+1].setShow(false)
            } else if (matchvertical31(data, index)) {
                data[index].setType(VERTICAL31)
                data[index].setShow(false)
                data[index+1].setShow(false)
                data[index+2].setShow(false)
                data[index+3].setShow(false)
            } else if (matchVertical(data, index)) {
                data[index].setType(VERTICAL)
                data[index].setShow(false)
                data[index+1].setShow(false)
                data[index+2].setShow(false)
            } else if (matchhorizontal31(data, index,33)) {
                data[index].setType(HORIZONTAL31)
                data[index].setShow(false)
                data[index+33].setShow(false)
                data[index+33+33].setShow(false)
                data[index+33+33+33].setShow(false)
            }
            else if(matchHorizontal(data,index,33)){
                data[index].setType(HORIZONTAL)
                data[index].setShow(false)
                data[index+33].setShow(false)
                data[index+33+33].setShow(false)
            }else if (data[index].isShow){
                data[index].setType(POINT)
                data[index].setShow(false)
            }

        }

    }

    private fun matchRectangle(data: ArrayList<QrInfo>?, position: Int, width: Int): Boolean {
        if (position + width * 2 + 1 < (data?.size ?: 0)
                && data?.get(position)?.isShow() ?: false
                && data?.get(position + 1)?.isShow() ?: false
                && data?.get(position + width)?.isShow() ?: false
                && data?.get(position + width + 1)?.isShow() ?: false
                && data?.get(position + width * 2)?.isShow() ?: false
                && data?.get(position + width * 2 + 1)?.isShow() ?: false) {
            return true
        }
        return false


    }
    /**
     * position % width + 1 < width rejects the bottom module of a column, so index+1 cannot wrap
     * to the top of the next column. The size check keeps index+34 in range.
     */
    private fun matchBlock(data: ArrayList<QrInfo>?, position: Int, width: Int): Boolean {
        if (   position + width + 1 < (data?.size ?: 0)
                && position % width + 1 < width
                && data?.get(position)?.isShow() ?: false
                && data?.get(position + 1)?.isShow() ?: false
                && data?.get(position + width)?.isShow() ?: false
                && data?.get(position + width + 1)?.isShow() ?: false


        ) {
            return true
        }
        return false


    }
    /**
     * Steps of 33 keep the same row, so only the list end needs checking. This holds for a 3-wide
     * run starting at any column up to 30.
     */
    private fun matchHorizontal(data: ArrayList<QrInfo>?, position: Int, width: Int): Boolean {
        if (position+ width+width < (data?.size ?: 0)
                && data?.get(position)?.isShow() ?: false
                && data?.get(position + width)?.isShow() ?: false
                && data?.get(position +  width +  width)?.isShow() ?: false
        ) {
            return true
        }
        return false


    }
    /**
     * The modulo test keeps all three points in one column; position 31 of a column would
     * otherwise reach into the next column.
     */
    private fun matchVertical(data: ArrayList<QrInfo>?, position: Int): Boolean {
        if (position+2 < (data?.size ?: 0)
                && position % 33 + 2 < 33
                && data?.get(position)?.isShow() ?: false
                && data?.get(position + 1)?.isShow() ?: false
                && data?.get(position +  2)?.isShow() ?: false
        ) {
            return true
        }
        return false


    }
    /**
     * This is a four-module row run, needing index+99 to exist, so it can only start in columns 0
     * to 29.
     */
    private fun matchhorizontal31(data: ArrayList<QrInfo>?, position: Int, width: Int): Boolean {
        if (position+width*3 < (data?.size ?: 0)
                && data?.get(position)?.isShow() ?: false
                && data?.get(position + width )?.isShow() ?: false
                && data?.get(position +  2*width)?.isShow() ?: false
                && data?.get(position +  3*width)?.isShow() ?: false

        ) {
            return true
        }
        return false


    }
    /**
     * This is a four-module column run; the modulo test limits its start to rows 0 to 29.
     */
    private fun matchvertical31(data: ArrayList<QrInfo>?, position: Int): Boolean {
        if (position+3 < (data?.size ?: 0)
                && position % 33 + 3 < 33
                && data?.get(position)?.isShow() ?: false
                && data?.get(position + 1)?.isShow() ?: false
                && data?.get(position +  2)?.isShow() ?: false
                && data?.get(position +  3)?.isShow() ?: false

        ) {
            return true
        }
        return false


    }

    /**
     * For example, the sample at (10, 10) gives the rect 40..76 on both axes, one 36-px module.
     */
    private fun drawPoint(point: Bitmap, canvas: Canvas, it: QrInfo,gap:Int,paint:Paint) {
        val rect = Rect()
        rect.left = it.getX() * scale
        rect.top = it.getY() * scale
        rect.right = (it.getX() + gap) *scale
        rect.bottom = (it.getY() + gap) * scale
        canvas.drawBitmap(point, null, rect, paint)
    }

    /**
     * The rect is three modules wide (27 px, or 108 after scaling) and one module tall.
     */
    private fun drawHorizontal(blockBitmap: Bitmap, canvas: Canvas, it: QrInfo,gap:Int,paint:Paint) {
        val rect = Rect()
        rect.left = it.getX() * scale
        rect.top = it.getY() * scale
        rect.right = (it.getX() + gap*3) *scale
        rect.bottom = (it.getY() + gap) * scale
        canvas.drawBitmap(blockBitmap, null, rect, paint)
    }
    /**
     * The rect is four modules wide and one module tall.
     */
    private fun drawHorizontal31(blockBitmap: Bitmap, canvas: Canvas, it: QrInfo,gap:Int,paint:Paint) {
        val rect = Rect()
        rect.left = it.getX() * scale
        rect.top = it.getY() * scale
        rect.right = (it.getX() + gap*4) *scale
        rect.bottom = (it.getY() + gap) * scale
        canvas.drawBitmap(blockBitmap, null, rect, paint)
    }
    /**
     * The rect is one module wide and three modules tall.
     */
    private fun drawVertical(blockBitmap: Bitmap, canvas: Canvas, it: QrInfo,gap:Int,paint:Paint) {
        val rect = Rect()
        rect.left = it.getX() * scale
        rect.top = it.getY() * scale
        rect.right = (it.getX() + gap) *scale
        rect.bottom = (it.getY() + gap*3) * scale
        canvas.drawBitmap(blockBitmap, null, rect, paint)
    }
    /**
     * The rect is one module wide and four modules tall.
     */
    private fun drawVertical31(blockBitmap: Bitmap, canvas: Canvas, it: QrInfo,gap:Int,paint:Paint) {
        val rect = Rect()
        rect.left = it.getX() * scale
        rect.top = it.getY() * scale
        rect.right = (it.getX() + gap) *scale
        rect.bottom = (it.getY() + gap*4) * scale
        canvas.drawBitmap(blockBitmap, null, rect, paint)
    }
    private fun drawRectangle(rectangle: Bitmap, canvas: Canvas, it: QrInfo,gap:Int,paint:Paint) {
        val rect = Rect()
        rect.left = it.getX() * scale
        rect.top = it.getY() * scale
        rect.right = (it.getX() + gap*3) *scale
        rect.bottom = (it.getY() + gap*2) * scale
        canvas.drawBitmap(rectangle, null, rect, paint)
    }

    /**
     * A 2x2 block covers 18x18 matrix pixels, or 72x72 in the output.
     */
    private fun drawBlock(block: Bitmap, canvas: Canvas, it: QrInfo,gap:Int,paint:Paint) {

        val rect = Rect()
        rect.left = it.getX() * scale
        rect.top = it.getY() * scale
        rect.right = (it.getX() + gap*2) *scale
        rect.bottom = (it.getY() + gap*2) * scale
        canvas.drawBitmap(block, null, rect, paint)
    }
    /**
     * With width 300 and gap 9, the square spans matrix pixels 219 to 264 (45 px, five modules),
     * or 876 to 1056 in the output. It uses the same drawable as the finder marks.
     */
    private fun drawAlignment(canvas: Canvas, width: Int,gap:Int,context:Context,paint:Paint) {
        val align = BitmapFactory.decodeResource(context?.getResources(), R.drawable.qrcode_comon_position)
        val rect = Rect()
        rect.left = (width - gap*4 -(gap*5)) *scale
        rect.top = rect.left
        rect.bottom = (width - gap*4) * scale
        rect.right = rect.bottom
        canvas.drawBitmap(align, null, rect, paint)
        align.recycle()

    }
    //draw position

    private fun drawPosition(canvas: Canvas, width: Int,gap:Int,context:Context,paint:Paint) {
        // Draws the three 7-module finder marks over the corners that createData hid, so they sit
        // above every shape.
        val position = BitmapFactory.decodeResource(context?.getResources(), R.drawable.qrcode_comon_position)
        //左上 0 0 
        val rect = Rect()
        rect.left = 0
        rect.top = 0      
        // 7 modules of 9 px, scaled by 4, gives 252.
        rect.bottom = gap*7 *scale
        rect.right = rect.bottom
        canvas.drawBitmap(position, null, rect, paint)
        //右上
        val rect1 = Rect()
        rect1.left = (width - gap*7) *scale
        rect1.top = 0
        // gap*4*7 equals gap*7*scale only while scale is 4, so it also gives 252 here.
        rect1.bottom = gap*4*7
        rect1.right = width *scale
        canvas.drawBitmap(position,null,rect1,paint)
        //左下
        val rect2=Rect()
        rect2.left=0
        // 237*4 = 948, so this mark fills the bottom-left 252x252 corner of the 1200-px bitmap.
        rect2.top=(width-gap*7)*scale
        rect2.bottom=width*scale
        rect2.right=gap*7*scale
        canvas.drawBitmap(position,null,rect2,paint)
        position.recycle()
    }

}
