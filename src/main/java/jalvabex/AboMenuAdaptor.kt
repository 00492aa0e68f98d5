package jalvabex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.dfp.R

class AboMenuAdaptor(private val aboMenuInterface: AboMenuInterface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each constant is both the label shown in the row and the value passed to aboItemClicked, so
     * changing its text changes what click handlers receive.
     */
    companion object {
        const val TYPE_0 = "Anmelden"
        const val TYPE_1 = "Kundenservice"
        const val TYPE_2 = "Vorteilswelt"
        const val TYPE_3 = "Kontakt"
        const val TYPE_4 = "Infowelt"
        const val TYPE_5 = "Impressum"
        const val TYPE_6 = "Datenschutz"
        const val TYPE_7 = "Abmelden"
        const val TYPE_8 = "Play Store Abo"
    }

    private var listOfTabTypes: List<String> = emptyList()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Replaces the whole list; rows appear in the same order as the given strings, and an empty
     * list shows no rows.
     */
    fun bindData(listOfTabTypes: List<String>) {
        this.listOfTabTypes = listOfTabTypes
    }


    /**
     * viewType is ignored: every row uses the same layout, and only its icon and text differ.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate: View =
            LayoutInflater.from(parent.context).inflate(R.layout.abo_menu_item, parent, false)

        return ViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder.itemView)
        {
            val imageView = holder.itemView.findViewById<ImageView>(R.id.abo_menu_img)
            val mTextTv = holder.itemView.findViewById<TextView>(R.id.abo_menu_item_name_tv)
            // Rows are matched by exact string equality against the constants above.
            when (listOfTabTypes[position]) {
                TYPE_0 -> {
                    imageView.setImageResource(R.drawable.ic_lock_keyhole)
                    mTextTv.text = TYPE_0
                }
                TYPE_1 -> {
                    imageView.setImageResource(R.drawable.ic_user_group)
                    mTextTv.text = TYPE_1
                }
                TYPE_2 -> {
                    imageView.setImageResource(R.drawable.ic_gift_card)
                    mTextTv.text = TYPE_2
                }
                TYPE_3 -> {
                    imageView.setImageResource(R.drawable.ic_comment_lines)
                    mTextTv.text = TYPE_3
                }
                TYPE_4 -> {
                    imageView.setImageResource(R.drawable.ic_circle_info)
                    mTextTv.text = TYPE_4
                }
                TYPE_5 -> {
                    imageView.setImageResource(R.drawable.ic_section)
                    mTextTv.text = TYPE_5
                }
                TYPE_6 -> {
                    imageView.setImageResource(R.drawable.ic_user_shield)
                    mTextTv.text = TYPE_6
                }
                // Abmelden uses the same icon as Anmelden.
                TYPE_7 -> {
                    imageView.setImageResource(R.drawable.ic_lock_keyhole)
                    mTextTv.text = TYPE_7
                }
                TYPE_8 -> {
                    imageView.setImageResource(R.drawable.ic_subscription)
                    mTextTv.text = TYPE_8
                }
            }
            // The click hands back the row's type string rather than its position, so the receiver
            // can compare it with these constants.
            holder.itemView.setOnClickListener {
                aboMenuInterface.aboItemClicked(listOfTabTypes[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return listOfTabTypes.size
    }

    interface AboMenuInterface {
        fun aboItemClicked(clickedItemType: String)
    }

}
