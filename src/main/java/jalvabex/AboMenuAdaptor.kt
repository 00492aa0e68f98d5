/*
 * Shows menu entry labels in a RecyclerView, giving each row an icon chosen by matching its label
 * against fixed German strings, and reports the row's label to a listener when the row is tapped.
 * The caller supplies the labels through bindData and the listener through the constructor. Every
 * row is built from one layout and filled in by its position.
 */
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
     * Each label is both the match key and the displayed text, so a row gets an icon and text only
     * when the supplied string equals one of these exactly.
     */
    companion object {
        const val SIGN_IN = "Anmelden"
        const val CUSTOMER_SERVICE = "Kundenservice"
        const val BENEFITS = "Vorteilswelt"
        const val CONTACT = "Kontakt"
        const val INFO = "Infowelt"
        const val IMPRINT = "Impressum"
        const val PRIVACY = "Datenschutz"
        const val SIGN_OUT = "Abmelden"
        const val STORE_SUBSCRIPTION = "Play Store Abo"
    }

    /**
     * Starts empty, so the list shows no rows until bindData is called.
     */
    private var listOfTabTypes: List<String> = emptyList()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Only swaps the list reference and sends no change notification, so the shown rows refresh
     * only once the adapter is told the data changed.
     */
    fun bindData(listOfTabTypes: List<String>) {
        this.listOfTabTypes = listOfTabTypes
    }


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
            // A label that matches no case leaves a recycled row's icon and text as they were from
            // its earlier binding. SIGN_IN and SIGN_OUT share one icon.
            when (listOfTabTypes[position]) {
                SIGN_IN -> {
                    imageView.setImageResource(R.drawable.ic_lock_keyhole)
                    mTextTv.text = SIGN_IN
                }
                CUSTOMER_SERVICE -> {
                    imageView.setImageResource(R.drawable.ic_user_group)
                    mTextTv.text = CUSTOMER_SERVICE
                }
                BENEFITS -> {
                    imageView.setImageResource(R.drawable.ic_gift_card)
                    mTextTv.text = BENEFITS
                }
                CONTACT -> {
                    imageView.setImageResource(R.drawable.ic_comment_lines)
                    mTextTv.text = CONTACT
                }
                INFO -> {
                    imageView.setImageResource(R.drawable.ic_circle_info)
                    mTextTv.text = INFO
                }
                IMPRINT -> {
                    imageView.setImageResource(R.drawable.ic_section)
                    mTextTv.text = IMPRINT
                }
                PRIVACY -> {
                    imageView.setImageResource(R.drawable.ic_user_shield)
                    mTextTv.text = PRIVACY
                }
                SIGN_OUT -> {
                    imageView.setImageResource(R.drawable.ic_lock_keyhole)
                    mTextTv.text = SIGN_OUT
                }
                STORE_SUBSCRIPTION -> {
                    imageView.setImageResource(R.drawable.ic_subscription)
                    mTextTv.text = STORE_SUBSCRIPTION
                }
            }
            // The listener reads the list at click time with the captured position, so it reports
            // whatever label sits at that index in the list held then.
            holder.itemView.setOnClickListener {
                aboMenuInterface.aboItemClicked(listOfTabTypes[position])
            }
        }
    }

    /**
     * The row count follows the list size, so an empty list gives zero rows.
     */
    override fun getItemCount(): Int {
        return listOfTabTypes.size
    }

    /**
     * The host implements this to react to taps and receives the row's exact label string, such as
     * SIGN_OUT.
     */
    interface AboMenuInterface {
        fun aboItemClicked(clickedItemType: String)
    }

}
