/*
 * Result cards for the home screen: one shows the bazi fields of a BaziInfo, the other lists
 * generated names. The name list reports row taps through onNameClick. It reads and toggles
 * favorites directly on FavoritesManager, so the caller does not pass favorite state in.
 */
package com.example.myapplication

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.myapplication.model.BaziInfo
import com.example.myapplication.model.NameResult
import com.example.myapplication.utils.FavoritesManager

@Composable
fun BaziInfoSection(baziInfo: BaziInfo) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF8E1))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("生辰八字", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF5D4037))
            Text("八字: ${baziInfo.bazi}")
            Text("喜用神: ${baziInfo.glad_use_god}")
            // wuxing and missing are nullable; each of these lines appears only when its value is
            // present.
            baziInfo.wuxing?.let { Text("五行: $it") }
            baziInfo.missing?.let { Text("五行缺: $it") }
        }
    }
}

@Composable
fun NamingResultsSection(names: List<NameResult>, onNameClick: (NameResult) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(vertical = 8.dp)) {
            // The count in the title is the list size, e.g. "推荐名字 (5)" for five names.
            Text("推荐名字 (${names.size})", fontSize = 16.sp, fontWeight = FontWeight.Bold,
                color = Color(0xFF5D4037), modifier = Modifier.padding(horizontal = 16.dp))
            names.forEachIndexed { index, name ->
                if (index > 0) HorizontalDivider(color = Color(0xFFF0F0F0))
                // A row tap reports the name. The star's IconButton handles its own click, so
                // toggling a favorite does not also fire the row tap.
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onNameClick(name) }.padding(start = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(name.name, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text("${name.score}分", color = Color(0xFFE65100), modifier = Modifier.padding(end = 12.dp))
                    Text(name.wuxing, color = Color.Gray)
                    // Favorite status is read once at composition time, and the star's icon,
                    // description and tint all follow that one read.
                    val favorite = FavoritesManager.isFavorite(name)
                    IconButton(onClick = { FavoritesManager.toggleFavorite(name) }) {
                        Icon(
                            if (favorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                            contentDescription = if (favorite) "取消收藏" else "收藏",
                            tint = if (favorite) Color(0xFFFFB300) else Color.Gray
                        )
                    }
                }
            }
        }
    }
}
