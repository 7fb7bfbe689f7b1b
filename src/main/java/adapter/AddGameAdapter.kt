package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.manager.AppInfo2
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.IconLoader

/**
 * The device's apps on the add pages, in index-letter order; the first row of each letter shows
 * the letter. Apps marked type 1 (the recommended ones) count as popular. A tap on a row hands the
 * app to onAdd.
 */
class AddGameAdapter(
    private val context: Context,
    private val onAdd: (AppInfo2) -> Unit
) : RecyclerView.Adapter<AddGameAdapter.Holder>() {

    private val items = ArrayList<AppInfo2>()

    fun setData(list: List<AppInfo2>) {
        items.clear()
        items.addAll(list)
    }

    /** Position of the first app under the letter, or -1 when no app starts with it. */
    fun getLetterPosition(letter: String): Int =
        items.indexOfFirst { it.getSort().getSortLetter().equals(letter, ignoreCase = true) }

    fun isPopular(appInfo: AppInfo2): Boolean = appInfo.isTypeOne()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_add_game, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val app = items[position]
        val letter = app.getSort().getSortLetter()
        val firstOfLetter = position == 0 || items[position - 1].getSort().getSortLetter() != letter
        holder.letter.visibility = if (firstOfLetter && letter.isNotEmpty()) View.VISIBLE else View.GONE
        holder.letter.text = letter
        holder.name.text = app.appName
        IconLoader.showIconFromInfo(context, app, holder.icon)
        holder.itemView.setOnClickListener { onAdd(app) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val letter = view.findViewById<View>(R.id.add_game_item_letter) as TextView
        val icon = view.findViewById<View>(R.id.add_game_item_icon) as ImageView
        val name = view.findViewById<View>(R.id.add_game_item_name) as TextView
    }
}
