/*
 * Builds a shareable poster listing the saved favorite names and lets the user save it as a JPEG
 * in the device gallery. VotingShareScreen hosts the poster in Compose through AndroidView, whose
 * factory calls createShareView to build a plain Android View tree and stores its root in
 * captureView. Both the top-bar save icon and the floating button pass that stored view to
 * saveBitmapToGallery. saveBitmapToGallery draws the view into a bitmap and writes it out through
 * MediaStore or a direct file, depending on the Android version. Until the factory has run,
 * captureView is null and both save actions do nothing.
 */
package com.example.myapplication.ui

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.myapplication.R
import com.example.myapplication.model.NameResult
import com.example.myapplication.utils.FavoritesManager
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import androidx.compose.ui.graphics.Color as ComposeColor

@Composable
fun VotingShareScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The list is read on each composition, but it only reaches the poster when the AndroidView
    // factory runs; the update block is empty, so a view that is already built keeps the names it
    // was created with.
    val favorites = FavoritesManager.getFavorites()

    // 具体的视图引用
    var captureView: View? by remember { mutableStateOf<View?>(null) }

    // There are two save entry points, the header icon and the floating button, and they run the
    // same capture call on the same stored view.
    Scaffold(
        topBar = {
            // Header 使用 Compose 绘制
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(ComposeColor(0xFFCC3333)),
                contentAlignment = Alignment.Center
            ) {
                IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = ComposeColor.White)
                }
                Text("投票选名分享", color = ComposeColor.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)

                // 保存按钮 (原生保存)
                IconButton(
                    onClick = {
                        captureView?.let { view ->
                            saveBitmapToGallery(context, view)
                        }
                    },
                    modifier = Modifier.align(Alignment.CenterEnd)
                ) {
                    Icon(Icons.Default.Save, contentDescription = "保存图片", tint = ComposeColor.White)
                }
            }
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = {
                    captureView?.let { view ->
                        saveBitmapToGallery(context, view)
                    }
                },
                icon = { Icon(Icons.Default.Save, contentDescription = null) },
                text = { Text("保存图片") },
                containerColor = ComposeColor(0xFFCC3333),
                contentColor = ComposeColor.White
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(ComposeColor(0xFFEEEEEE)), // 预览区背景
            contentAlignment = Alignment.Center
        ) {
            // 核心：使用 AndroidView 加载原生 View 代码构建的图
            AndroidView(
                factory = { ctx ->
                    val view = createShareView(ctx, favorites)
                    captureView = view // 保存引用以供截图
                    view // 返回 View，Compose 会自动测量并显示
                },
                modifier = Modifier
                    .fillMaxWidth(0.9f) // 预览时宽度占屏幕 90%
                    .wrapContentHeight() // 高度自适应内容
                    .padding(16.dp),
                update = { }
            )
        }
    }
}

// -----------------------------------------------------------------------------
// 核心工厂方法：纯 Android View 代码构建海报
// -----------------------------------------------------------------------------
private fun createShareView(context: Context, favorites: List<NameResult>): View {

    // 创建根容器 (LinearLayout)
    val rootLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE) // 白色卡片背景
        // Padding, margin and logo sizes in this builder are raw pixels, while the text sizes go
        // through TextView's default sp unit, so spacing and text scale differently across screen
        // densities.
        setPadding(60, 80, 60, 80)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    // Header 区域 (包含 Logo加载)
    val headerLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.bottomMargin = 50
        layoutParams = params
    }

    // 加载 Logo
    val logoSize = 140 // 像素单位
    // The logo is a fixed 140-pixel square with a 30-pixel gap before the title column.
    val logoParams = LinearLayout.LayoutParams(logoSize, logoSize).apply {
        rightMargin = 30
    }

    val logoImageView = ImageView(context).apply {
        // If setImageResource throws, none of the clipping setup below runs, and the catch only
        // gives the view a flat rounded placeholder background.
        try {
            setImageResource(R.drawable.logo)

            // 圆角裁剪 (Clipping Logic)
            clipToOutline = true

            // 设置白色圆角背景 (GradientDrawable)
            background = GradientDrawable().apply {
                 shape = GradientDrawable.RECTANGLE
                 cornerRadius = 20f
                 setColor(Color.WHITE) // Logo 背后垫一层白
            }

            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    val radius = 20f
                    // The outline is computed from the view's current size each time it is
                    // requested, so it follows the 140-pixel layout size; the radius of 20 matches
                    // the background's cornerRadius.
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
        } catch (e: Exception) {
            // 如果资源找不到，显示占位色块
            val errorBg = GradientDrawable()
            errorBg.shape = GradientDrawable.RECTANGLE
            errorBg.setColor(Color.parseColor("#FFCCBC")) // 暖色占位
            errorBg.cornerRadius = 20f
            background = errorBg
        }
        // Set outside the try so that both the image path and the placeholder path get the same
        // fixed size and margin.
        layoutParams = logoParams
    }

    // 标题与副标题
    val titleLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL

        val title = TextView(context).apply {
            text = "宝贝起名app"
            textSize = 24f
            setTypeface(null, Typeface.BOLD)
            setTextColor(Color.parseColor("#333333"))
        }

        val subTitle = TextView(context).apply {
            text = "专业起名，好名伴一生"
            textSize = 15f
            setTextColor(Color.parseColor("#888888"))
            setPadding(0, 8, 0, 0)
        }

        addView(title)
        addView(subTitle)
    }

    // Added in this order, so the logo sits on the left and the title column to its right, both
    // centered vertically.
    headerLayout.addView(logoImageView)
    headerLayout.addView(titleLayout)

    // 引导语 (Intro)
    val introText = TextView(context).apply {
        text = "我正在为宝宝选名字，请大家帮忙投票参考一下，选出最好听、寓意最好的名字！"
        textSize = 17f
        setTextColor(Color.parseColor("#444444"))
        setLineSpacing(12f, 1.0f) // 行间距
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.bottomMargin = 50
        layoutParams = params
    }

    // 备选名字列表区域
    val listContainer = LinearLayout(context).apply {
        // No layoutParams are set here; when a vertical LinearLayout adds it, the container gets
        // LinearLayout's default params, full width and content height.
        orientation = LinearLayout.VERTICAL
        // 浅橘色背景容器
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#FFF8E1"))
            cornerRadius = 30f
            setStroke(2, Color.parseColor("#FFE082"))
        }
        setPadding(40, 40, 40, 40)
    }

    // An empty favorites list produces a single centered placeholder line instead of rows and
    // dividers.
    if (favorites.isEmpty()) {
        val emptyText = TextView(context).apply {
            text = "暂无备选名字"
            gravity = Gravity.CENTER
            setPadding(0, 60, 0, 60)
            textSize = 16f
            setTextColor(Color.GRAY)
        }
        listContainer.addView(emptyText)
    } else {
        // Each favorite becomes one horizontal row; numbering is one-based, so index 0 shows "1."
        // and index 2 shows "3.".
        favorites.forEachIndexed { index, nameRes ->
            // 每一行的容器
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, 24, 0, 24) // 行间距

                // 左侧序号
                val indexText = TextView(context).apply {
                    text = "${index + 1}."
                    textSize = 20f
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(Color.parseColor("#FF6F00"))
                    val p = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    p.rightMargin = 30
                    layoutParams = p
                }

                // 中间内容 (姓名 + 寓意)
                val contentLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    // Width 0 with weight 1 gives this column all the row width left after the
                    // index label, which lets the one-line meaning text ellipsize at the row's
                    // edge.
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) // 占满剩余空间

                    // 名字和分数行
                    val nameRow = LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        // Bottom gravity lines the smaller score text up with the bottom of the
                        // larger name, and the score's 4-pixel bottom padding lifts it slightly.
                        gravity = Gravity.BOTTOM
                        
                        val nameText = TextView(context).apply {
                            text = nameRes.name
                            textSize = 22f
                            setTypeface(null, Typeface.BOLD) // 字体加粗
                            setTextColor(Color.parseColor("#333333"))
                        }
                        
                        // 总分数
                        val scoreText = TextView(context).apply {
                            // The score is shown through Kotlin string templating of whatever
                            // value nameRes.score holds, followed by a unit suffix.
                            text = "${nameRes.score}分"
                            textSize = 15f
                            setTextColor(Color.parseColor("#E65100")) // 深橙色
                            setTypeface(null, Typeface.BOLD)
                            setPadding(16, 0, 0, 4)
                        }
                        addView(nameText)
                        addView(scoreText)
                    }

                    val moralText = TextView(context).apply {
                        text = nameRes.moral // 寓意
                        textSize = 13f
                        setTextColor(Color.parseColor("#757575"))
                        // The meaning is cut to one line with a trailing ellipsis so that each row
                        // keeps a steady height.
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        setPadding(0, 4, 0, 0)
                    }

                    addView(nameRow)
                    // moralText is always built but only attached when the meaning is non-empty,
                    // so rows without one show only the name line.
                    if (nameRes.moral.isNotEmpty()) {
                        addView(moralText)
                    }
                }

                addView(indexText)
                addView(contentLayout)
            }
            listContainer.addView(row)
            
            // 分割线 (除了最后一个)
            if (index < favorites.size - 1) {
                val divider = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        2 // 2px line
                    )
                    setBackgroundColor(Color.parseColor("#FFE0B2"))
                    alpha = 0.6f
                }
                listContainer.addView(divider)
            }
        }
    }

    // 底部 Footer
    val footerLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.topMargin = 80
        params.bottomMargin = 40
        layoutParams = params
    }

    val applySubtitle = TextView(context).apply {
        text = "宝贝起名app"
        textSize = 15f
        setTextColor(Color.GRAY)
        gravity = Gravity.CENTER
    }

    val siteInfo = TextView(context).apply {
        text = "naming.example"
        textSize = 20f
        setTypeface(null, Typeface.BOLD)
        setTextColor(Color.parseColor("#D81B60"))
        gravity = Gravity.CENTER
        setPadding(0, 10, 0, 0)
    }

    footerLayout.addView(applySubtitle)
    footerLayout.addView(siteInfo)

    // 组装
    rootLayout.addView(headerLayout)
    rootLayout.addView(introText)
    rootLayout.addView(listContainer)
    rootLayout.addView(footerLayout)

    // The root is returned unattached; AndroidView adds it and applies its own width, height and
    // padding modifiers.
    return rootLayout
}

// -----------------------------------------------------------------------------
// 图片保存逻辑
// -----------------------------------------------------------------------------
private fun saveBitmapToGallery(context: Context, view: View) {
    // Everything, including measuring, drawing and writing, is inside one try, so any failure ends
    // in the error toast with the exception message.
    try {
        // 确保 View 已经测量并布局过 (如果用户从未渲染过详细界面，可能需要手动 measure)
        // 但 Compose AndroidView 通常会处理，除非我们要完全离屏渲染
        if (view.width == 0 || view.height == 0) {
            // 强制测量
            view.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) // Wrap content height
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }

        // 创建位图
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 将 View 画在 Canvas 上
        // view.draw(canvas) 会完全重绘 View，包括 Padding 等内部绘制
        view.draw(canvas)

        val timeStamp = System.currentTimeMillis()
        // The millisecond timestamp makes each save a new file name; a timestamp of 123456 gives
        // Naming_Share_123456.jpg.
        val fileName = "Naming_Share_${timeStamp}.jpg"

        // From Android 10 the image is written through MediaStore into the Pictures folder; older
        // versions write a file directly into the public Pictures directory and, once written,
        // register it with the media scanner so that the gallery lists it.
        var legacyFile: File? = null
        // The result is nullable because, on the MediaStore path, either insert or
        // openOutputStream can return null.
        val outputStream: OutputStream? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                // RELATIVE_PATH places the entry in the shared Pictures folder without this code
                // touching a filesystem path.
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }

            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            uri?.let { resolver.openOutputStream(it) }
        } else {
            // Android 10 以下
            val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val file = File(picturesDir, fileName)
            // legacyFile is assigned only on this branch, which is what limits the media scan
            // further down to older versions.
            legacyFile = file
            FileOutputStream(file)
        }

        // A null stream ends the save here without a toast.
        if (outputStream == null) return

        // use closes the stream even if compress throws. Quality 100 is the highest JPEG setting,
        // and JPEG keeps no alpha channel. The toast is shown before the stream is closed.
        outputStream.use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show()
        }
        // The scan runs after use has closed the stream, so the scanner sees the finished file.
        legacyFile?.let { MediaScannerConnection.scanFile(context, arrayOf(it.path), arrayOf("image/jpeg"), null) }
    } catch (e: Exception) {
        // The stack trace goes to the log while the user sees the exception message in a short
        // toast.
        e.printStackTrace()
        Toast.makeText(context, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
